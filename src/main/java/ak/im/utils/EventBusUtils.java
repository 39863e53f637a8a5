/*
 * Thin wrapper over the default greenrobot EventBus.
 */
package ak.im.utils;

import de.greenrobot.event.EventBus;

public class EventBusUtils {
    public static void register(Object subscriber) {
        // The check comes first because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
