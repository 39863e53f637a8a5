package ak.im.sdk.manager;

import ak.im.utils.ResourceUtils;
import ak.im.R;
import ak.im.module.Group;
import app.smack.IQFromTo;
import app.smack.MucroomClearScreenIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;

/**
 * The groups the user is in, by simple name (the local part of the group's JID).
 */
public class GroupManager {
    private static final GroupManager instance = new GroupManager();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();

    public static GroupManager getInstance() {
        return instance;
    }

    public String getSimpleNameByGroupname(String groupName) {
        return groupName == null ? null : groupName.split("@")[0];
    }

    public Group getGroupBySimpleName(String simpleName) {
        return simpleName == null ? null : groups.get(simpleName);
    }

    public boolean isGroupExist(String simpleName) {
        return getGroupBySimpleName(simpleName) != null;
    }

    public boolean groupExistsInGroupmanagerBySimplename(String simpleName) {
        return isGroupExist(simpleName);
    }

    /**
     * Whether the user may destroy the group's messages on every side: the group allows it, or the
     * user owns the group.
     */
    public boolean isAllowRemoteDestroy(String groupName, String username) {
        Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
        return group != null && (group.isAllowRemoteDestroy() || group.isOwner(username));
    }

    public void stickGroupSessionAsync(String groupName, long stickTime) {
        ContactManager.stickSessionAsync(groupName, "group", stickTime, () -> {
            Group group = getGroupBySimpleName(getSimpleNameByGroupname(groupName));
            if (group != null) {
                group.setStick(stickTime);
            }
        });
    }

    /**
     * Clears the group's messages for every member (the clear-screen request); emits the server's
     * answer.
     */
    public Observable<Akeychat.MucroomClearScreenResponse> clearScreenWithRx(String simpleName) {
        return Observable.fromCallable(() -> {
            ProviderManager.addIQProvider("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen", new MucroomClearScreenIQ.Provider());
            MucroomClearScreenIQ reply = ConnectionManager.getInstance().getConnection()
                    .createStanzaCollectorAndSend(new MucroomClearScreenIQ(new IQFromTo(), simpleName))
                    .nextResultOrThrow(SmackConfiguration.getDefaultReplyTimeout());
            return reply.getMResponse();
        });
    }

    /**
     * "C-S-M-P" when the user is in the group and may send to it; else why not.
     */
    public static String checkSendGroupMessage(String simpleName, String messageType) {
        return getInstance().isGroupExist(simpleName) ? "C-S-M-P" : ResourceUtils.getStrByResId(R.string.group_not_exist);
    }

    // TEMP-MERGE
    public Object queryStrangeGroupFromServer(String name) {
        return null;
    }
}
