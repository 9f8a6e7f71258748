package request.callback;

import com.amazonaws.auth.AWSCredentials;

/**
 * Adds settable credentials that subclasses keep alongside the request events.
 */
public abstract class RequestCallbackBase extends RequestCallback {
   protected AWSCredentials callback;

   public void setCallback(AWSCredentials callback) {
      this.callback = callback;
   }
}
