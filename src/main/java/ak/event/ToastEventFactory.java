/*
 * Factory for the nested toast event: it builds one from a string, or from a string resource
 * resolved when the event is created.
 */
package ak.event;

import ak.im.AppContext;

/**
 * Toasts asked for by code that has no screen at hand; the application shows them.
 */
public class ToastEventFactory {
    public static ToastEvent newToastEvent(String text) {
        return new ToastEvent(text);
    }

    public static ToastEvent newToastEvent(int resId) {
        // The resource is resolved through AppContext, so AppContext.init must have run first.
        return new ToastEvent(AppContext.get().getString(resId));
    }

    /**
     * The constructor is package-private, so only this package creates events of this type
     * directly.
     */
    public static class ToastEvent {
        public final String text;

        ToastEvent(String text) {
            this.text = text;
        }
    }
}
