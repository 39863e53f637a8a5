package app.im.ui.activity

import ak.im.sdk.manager.GroupManager

/**
 * The chat of a group ("aim_group"), titled with its name; its messages go to the group's room.
 * The title opens the group's info.
 */
class GroupChatActivity : ChatActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.widget.TextView>(ak.im.R.id.tv_title).setOnClickListener {
            startActivity(android.content.Intent(this, GroupInfoActivity::class.java).putExtra("aim_group", getWith()))
        }
    }

    override fun aim(): String = intent.getStringExtra("aim_group") ?: ""

    override fun chatTitle(): String =
        GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))?.nickName
            ?: getWith()

    /** Only the member's messages ("watch_sb_msg_key", a JID) or only those of special attention, when asked. */
    override fun addData(list: List<ak.im.module.ChatMessage>?): List<ak.im.module.ChatMessage>? {
        val member = intent.getStringExtra("watch_sb_msg_key")
        val attention = intent.hasExtra("watch_special_attention_key")
        val group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))
        return super.addData(list?.filter {
            (member == null || member == it.from) && (!attention || group?.isMemberInAttentionList(it.from?.split("@")?.get(0)) == true)
        })
    }
}
