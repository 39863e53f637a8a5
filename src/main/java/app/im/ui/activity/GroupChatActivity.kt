package app.im.ui.activity

import ak.im.sdk.manager.GroupManager

/**
 * The chat of a group ("aim_group"), titled with its name; its messages go to the group's room.
 */
class GroupChatActivity : ChatActivity() {
    override fun aim(): String = intent.getStringExtra("aim_group") ?: ""

    override fun chatTitle(): String =
        GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))?.nickName
            ?: getWith()
}
