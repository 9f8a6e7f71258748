package request.callback;

/**
 * Adds a settable HandlerCallback that subclasses keep alongside the request events.
 */
public abstract class RequestCallbackBase extends RequestCallback {
   protected handler.HandlerCallback callback;

   public void setCallback(handler.HandlerCallback callback) {
      this.callback = callback;
   }
}
