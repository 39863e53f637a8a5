/*
 * Runs the app's long-lived service. On creation it records the user's name, starts listening for
 * group avatar changes and hands itself to MessageListenerManager; on destruction it undoes both.
 * A change arrives as a broadcast carrying the group's name and a local image path. The receiver
 * resolves the group, uploads the file, writes the returned URL to the group's avatar_url on the
 * server, and ends in done, which reports a failure by toast or a success by broadcast.
 */
package ak.im.service;

import ak.im.sdk.manager.MessageListenerManager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's core service: screens bind to it while they show; the message listeners reach the
 * application through it. It uploads a group's new avatar (ACTION_CHANGE_GROUP_AVATAR) and sets it
 * on the server.
 */
public class AKCoreService extends Service {
    /**
     * A plain Binder: bound screens get no methods through it, and binding only keeps the service
     * alive while they stay bound.
     */
    private final IBinder binder = new Binder();
    /** The logged-in user's name. */
    public String username;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at creation; a later login under another name doesn't change it.
        username = ak.im.sdk.manager.AppConfigManager.getInstance().getUsername();
        registerReceiver(groupAvatarReceiver, new android.content.IntentFilter(ak.im.BroadcastActions.ACTION_CHANGE_GROUP_AVATAR));
        MessageListenerManager.getInstance().service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Created with the instance, so it exists by the time onCreate registers it and onDestroy
     * unregisters it.
     */
    private final android.content.BroadcastReceiver groupAvatarReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // The extra holds the full group name, which is first turned into the simple name that
            // getGroupBySimpleName looks groups up by.
            ak.im.module.Group group = ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(ak.im.sdk.manager.GroupManager
                    .getInstance().getSimpleNameByGroupname(intent.getStringExtra("immessage.group.key.group.name")));
            // The path extra must be present: a null path makes new File throw
            // NullPointerException before any upload starts.
            java.io.File file = new java.io.File(intent.getStringExtra("immessage.group.key.group.info"));
            ak.worker.HttpUploader.upload(new java.io.File[]{file}, new String[]{"group_avatar"}, new ak.worker.UploadCallback() {
                @Override
                public void onSuccess(String tag, String url) {
                    // Only the avatar_url field is sent, paired by index with the uploaded URL.
                    ak.im.sdk.manager.GroupManager.getInstance().updateGroupInfoToServerWithRx(group, new String[]{"avatar_url"}, new String[]{url})
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(result -> done("success".equals(result) ? null : result), e -> done(e.toString()));
                }

                @Override
                public void onFailure(Exception e) {
                    done(e.toString());
                }

                @Override
                public void onProcess(long current, long total) {
                }
            });
        }

        /** The avatar is set (failure null) or not: the screens hear it. */
        private void done(String failure) {
            if (failure != null) {
                ak.im.utils.Logger.w("AKCoreService", "group avatar not set:" + failure);
                ak.im.utils.ChatUtils.showToast(ak.im.R.string.update_avatar_fail);
            } else {
                sendBroadcast(new Intent(ak.im.BroadcastActions.ACTION_GROUP_AVATAR_UPLOADED));
            }
            // Posted after both outcomes, so screens waiting on the event stop waiting even when
            // the avatar wasn't set.
            ak.im.utils.EventBusUtils.sendEvent(new ak.event.GroupAvatarChangedEvent());
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(groupAvatarReceiver);
        // Cleared only if it still points here, so a newer service instance that has already
        // registered itself isn't unhooked.
        if (MessageListenerManager.getInstance().service == this) {
            MessageListenerManager.getInstance().service = null;
        }
        super.onDestroy();
    }
}
