/*
 * Three-event listener that receives the unwrapped result and timing info instead of a Response.
 */
package request.callback;

import com.amazonaws.Request;

import com.amazonaws.util.TimingInfo;

@Deprecated
public interface LegacyRequestListener {
   void onStart(Request<?> request);

   void onFailure(Request<?> request, Exception e);

   void onSuccess(Request<?> request, Object result, TimingInfo timingInfo);
}
