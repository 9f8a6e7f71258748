package request.callback;

import com.amazonaws.auth.AWSCredentials;

/**
 * Adds settable credentials that subclasses keep alongside the request events.
 */
public abstract class RequestCallbackBase extends RequestCallback {
   protected AWSCredentials credentials;

   public void setCredentials(AWSCredentials credentials) {
      this.credentials = credentials;
   }
}
