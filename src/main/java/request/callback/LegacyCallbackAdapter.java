/*
 * Adapts a LegacyRequestListener to RequestCallback events. Start and failure pass straight
 * through, with the Response dropped on failure, while success unpacks the AWS result and the
 * timing info. Equality and hashing use the wrapped listener.
 */
package request.callback;

import com.amazonaws.Request;
import com.amazonaws.Response;

import com.amazonaws.util.AWSRequestMetrics;
import com.amazonaws.util.TimingInfo;

final class LegacyCallbackAdapter extends RequestCallback {
   private final LegacyRequestListener listener;

   LegacyCallbackAdapter(LegacyRequestListener listener) {
      // A null listener is rejected here, so the event methods need no null check.
      if (listener == null) {
         throw new IllegalArgumentException();
      }
      this.listener = listener;
   }

   @Override
   public void onFailure(Request<?> request, Response<?> response, Exception e) {
      this.listener.onFailure(request, e);
   }

   @Override
   public void onSuccess(Request<?> request, Response<?> response) {
      // request, response and metrics may each be null; null is then passed in their place.
      AWSRequestMetrics metrics = request == null ? null : request.getAWSRequestMetrics();
      Object result = response == null ? null : response.getAwsResponse();
      TimingInfo timingInfo = metrics != null ? metrics.getTimingInfo() : null;
      this.listener.onSuccess(request, result, timingInfo);
   }

   @Override
   public void onStart(Request<?> request) {
      this.listener.onStart(request);
   }

   @Override
   public boolean equals(Object other) {
      if (false == other instanceof LegacyCallbackAdapter) {
         return false;
      }
      
      LegacyCallbackAdapter rhs = (LegacyCallbackAdapter)other;
      return this.listener.equals(rhs.listener);
   }

   @Override
   public int hashCode() {
      return this.listener.hashCode();
   }
}
