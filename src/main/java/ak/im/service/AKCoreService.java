package ak.im.service;

import ak.im.sdk.manager.MessageListenerManager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's core service: screens bind to it while they show; the message listeners reach the
 * application through it.
 */
public class AKCoreService extends Service {
    private final IBinder binder = new Binder();
    /** The logged-in user's name. */
    public String username;

    @Override
    public void onCreate() {
        super.onCreate();
        username = ak.im.sdk.manager.AppConfigManager.getInstance().getUsername();
        MessageListenerManager.getInstance().service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (MessageListenerManager.getInstance().service == this) {
            MessageListenerManager.getInstance().service = null;
        }
        super.onDestroy();
    }
}
