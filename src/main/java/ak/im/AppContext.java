/*
 * Static holder for the application context, filled once by init and read by code that has no
 * Context at hand; the broadcast helpers send plain intents through it. Before init, get returns
 * null and the senders throw NullPointerException.
 */
package ak.im;

import android.content.Context;
import android.content.Intent;

/**
 * The application context, for code that has none at hand.
 */
public class AppContext {
    private static Context context;

    public static void init(Context appContext) {
        // Keeps the application context rather than the one passed in, so an activity passed here
        // is not held for the life of the process.
        context = appContext.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    /**
     * Asks the conversation list to reload.
     */
    public static void sendRefreshMsgBroadcast() {
        context.sendBroadcast(new Intent(BroadcastActions.REQUEST_REFRESH_MSG));
    }

    /**
     * Asks the screens showing the group (its name; null for any) to show it afresh.
     */
    /**
     * The user's groups or their members changed.
     */
    public static void sendRefreshGroupListBrocast() {
        context.sendBroadcast(new Intent(BroadcastActions.ACTION_GROUP_MEMBERS_UPDATED));
    }

    public static void sendRefreshGroupInfoBrocast(String groupName) {
        // The group_name extra is added even when groupName is null.
        context.sendBroadcast(new Intent(BroadcastActions.GROUP_INFO_REFRESH).putExtra("group_name", groupName));
    }
}
