/*
 * Applies the user's removal from a group, or their leaving it. The group is dropped through the
 * same path as a successful exit, and the stored group-list version moves to listVersion. Only a
 * kick shows a toast that names nickName.
 */
package ak.worker;

import ak.im.AppContext;
import ak.im.R;
import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;

/**
 * The user is out of a group (status "kick": removed by op; "quit": left it elsewhere): the group
 * goes from here as when leaving it, and a removed user is told.
 */
public class LeaveGroupTask implements Runnable {
    private final Group group;
    private final String nickName;
    private final String status;
    private final long listVersion;
    private final String operator;

    public LeaveGroupTask(Group group, String nickName, String status, long listVersion, String operator) {
        this.group = group;
        this.nickName = nickName;
        this.status = status;
        this.listVersion = listVersion;
        this.operator = operator;
    }

    @Override
    public void run() {
        Logger.i("LeaveGroupTask", status + " from " + nickName + " by " + operator + ", list version " + listVersion);
        GroupManager.getInstance().handleExitGroupResult(group, "success");
        // Updated after the group is dropped, so the recorded version matches a list without it.
        GroupManager.getInstance().updateGroupsListSyncInfo(listVersion);
        // Any other status, including quit or null, is silent.
        if ("kick".equals(status)) {
            ChatUtils.showToast(AppContext.get().getString(R.string.you_removed_from_x, nickName));
        }
    }
}
