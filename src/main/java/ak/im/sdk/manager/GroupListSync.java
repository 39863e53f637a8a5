/*
 * Stateless static helpers that compare the cached group list with a freshly fetched one, matching
 * groups by their full name. One copies device-only avatar data onto the fresh groups. The other
 * brings the database in line: it deletes rows for groups that have gone, then rewrites each fresh
 * group's row and member rows.
 */
package ak.im.sdk.manager;

import ak.im.module.Group;

import java.util.List;

/**
 * The user's group list as the server sent it, set against the groups kept here (the lists that
 * ListCombineFunction and ListMergeFunction hand on).
 */
final class GroupListSync {
    private GroupListSync() {}

    /**
     * The fresh groups keep what only this device has of them: the avatar picked or composed here.
     */
    static void keepLocalAvatars(List<Group> here, List<Group> fresh) {
        for (Group kept : here) {
            for (Group group : fresh) {
                if (group.getName().equals(kept.getName())) {
                    // The local avatar path is always copied, even when it is null, while the head
                    // image is copied only when the cached group has one. A group in both lists
                    // therefore keeps its cached image over the server's.
                    group.setLocalAvatarPath(kept.getLocalAvatarPath());
                    if (kept.getHeadImg() != null) {
                        group.setHeadImg(kept.getHeadImg());
                    }
                }
            }
        }
    }

    /**
     * The database holds the fresh groups with their members; a group kept here that the server no
     * longer lists goes.
     */
    static void storeInDatabase(List<Group> here, List<Group> fresh) {
        for (Group kept : here) {
            // Deletions run before the writes, so a group in both lists is rewritten rather than
            // deleted.
            if (fresh.stream().noneMatch(g -> g.getName().equals(kept.getName()))) {
                GroupManager.getInstance().deleteGroupFromDB(kept.getName());
            }
        }
        for (Group group : fresh) {
            // The empty JSON array means no list of changed fields is passed.
            // updateGroupMembersInfoInDB then replaces every member row of the group.
            GroupManager.getInstance().updateGroupBasicInfoToDB(group, new org.json.JSONArray());
            GroupManager.getInstance().updateGroupMembersInfoInDB(group);
        }
    }
}
