/*
 * Schedules periodic data checks and records check times and item versions in the sync_info table.
 * startSyncCheck starts a ten-minute timer that feeds SyncCheckObserver, which is given the
 * one-hour interval. getLastDataCheckTime, checkAllInfo and updateCheckTimeIntoDatabase are the
 * steps such a check uses. queryAkeyCloudCapacity is a separate, blocking server query for cloud
 * drive usage.
 */
package ak.im.sdk.manager;

import ak.db.DataBaseHelper;

import android.content.ContentValues;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the local data in step with the server: after login, and again once the check interval has
 * passed since the last complete check.
 */
public class SyncManager {
    public final String TAG = "SyncManager";
    private static final long CHECK_INTERVAL = TimeUnit.HOURS.toMillis(1);
    private static final SyncManager instance = new SyncManager();
    private SyncCheckObserver checkObserver;

    public static SyncManager getSingleton() {
        return instance;
    }

    /**
     * Looks every ten minutes while logged in (the login itself has just brought the data in).
     */
    public synchronized void startSyncCheck() {
        // Only one timer runs at a time, because a repeated start first disposes of the previous
        // observer.
        if (checkObserver != null) {
            checkObserver.dispose();
        }
        checkObserver = new SyncCheckObserver(this, CHECK_INTERVAL);
        // The first tick comes ten minutes after the start and then every ten minutes, on an io
        // thread.
        Observable.interval(10, 10, TimeUnit.MINUTES, Schedulers.io()).subscribe(checkObserver);
    }

    public long getLastDataCheckTime() {
        Long time = DataBaseHelper.getDataBaseHelper().queryForObject((cursor, index) -> cursor.getLong(0),
                "select value from sync_info where name=?", new String[]{"last_check_time"});
        // 0 when no check has been recorded, so the time since the last check is as large as it
        // can be.
        return time == null ? 0 : time;
    }

    /**
     * 0 when everything was brought in step.
     */
    public int checkAllInfo() {
        // The result depends only on whether the roster loaded; -1 means it failed.
        return ContactManager.getInstance().loadContactsFromRoster() ? 0 : -1;
    }

    public long updateCheckTimeIntoDatabase(long time) {
        ContentValues values = new ContentValues();
        values.put("name", "last_check_time");
        values.put("value", time);
        // Returns what the database helper's insert returns for the row.
        return DataBaseHelper.getDataBaseHelper().insert("sync_info", values);
    }

    /**
     * Keeps the version the server gave an item of data (e.g. "my_private_info").
     */
    public long updateSyncInfo(String name, long version) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", version);
        return DataBaseHelper.getDataBaseHelper().insert("sync_info", values);
    }

    /**
     * The cloud drive of the session (null: the user's own): bytes used (key) and the most it
     * holds (value), as the server counts them.
     */
    public java.util.Map.Entry<Long, Long> queryAkeyCloudCapacity(String sessionId) throws Exception {
        com.asim.protobuf.Akeychat.CloudCapacityRequest.Builder request = com.asim.protobuf.Akeychat.CloudCapacityRequest.newBuilder();
        // When sessionId is null, the field is left unset, which asks about the user's own drive.
        if (sessionId != null) {
            request.setSessionId(sessionId);
        }
        // Blocks until the server answers; a failed request or an unparsable reply is thrown to
        // the caller.
        com.asim.protobuf.Akeychat.CloudCapacityResponse capacity = com.asim.protobuf.Akeychat.CloudCapacityResponse.parseFrom(
                app.smack.ProtobufIQ.request("cloudcapacity", "http://akey.im/protocol/xmpp/iq/cloudcapacity",
                        request.build(), org.jivesoftware.smack.packet.IQ.Type.get));
        return new java.util.AbstractMap.SimpleEntry<>(capacity.getUsed(), capacity.getTotal());
    }
}
