/*
 * Receives start, success and failure events for a request; fromLegacyListener wraps a
 * LegacyRequestListener so it fits wherever a RequestCallback is expected.
 */
package request.callback;

import com.amazonaws.Request;
import com.amazonaws.Response;

public abstract class RequestCallback {
   public abstract void onFailure(Request<?> request, Response<?> response, Exception ex);

   public abstract void onSuccess(Request<?> request, Response<?> response);

   public abstract void onStart(Request<?> request);

   public static RequestCallback fromLegacyListener(LegacyRequestListener listener) {
      return new LegacyCallbackAdapter(listener);
   }
}
