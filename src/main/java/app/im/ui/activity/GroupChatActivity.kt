/*
 * Specialises the shared chat screen for groups. The group name comes from the "aim_group" extra,
 * and the title, info screen and review screens are reached through GroupManager lookups on that
 * name. The screen is registered on the event bus from onCreate to onDestroy so that server-side
 * group changes can retitle it. It also filters messages by the optional member and attention
 * extras before the base class adds them.
 */
package app.im.ui.activity

import ak.im.module.ChatMessage
import ak.im.sdk.manager.GroupManager

/**
 * The chat of a group ("aim_group"), titled with its name; its messages go to the group's room.
 * The title opens the group's info; Review beside it launches a review in the group.
 */
class GroupChatActivity : ChatActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.widget.TextView>(ak.im.R.id.tv_title).setOnClickListener {
            startActivity(android.content.Intent(this, GroupInfoActivity::class.java).putExtra("aim_group", getWith()))
        }
        val review = findViewById<android.view.View>(ak.im.R.id.tv_launch_review)
        review.visibility = android.view.View.VISIBLE
        review.setOnClickListener {
            startActivity(android.content.Intent(this, LaunchReviewActivity::class.java)
                .putExtra("aim_group", GroupManager.getInstance().getSimpleNameByGroupname(getWith())))
        }
        ak.im.utils.EventBusUtils.register(this)
    }

    override fun onDestroy() {
        ak.im.utils.EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /** The group changed on the server (GroupUpdateTask): the title takes its name. */
    fun onEventMainThread(event: ak.event.GroupUpdatedEvent) {
        // Events for other groups are ignored, and the title is recomputed through chatTitle
        // rather than taken from the event.
        if (event.group.name == getWith()) findViewById<android.widget.TextView>(ak.im.R.id.tv_title).text = chatTitle()
    }

    /**
     * Without the extra, the aim is the empty string.
     */
    override fun aim(): String = intent.getStringExtra("aim_group") ?: ""

    /**
     * The title is the group's nickname when GroupManager knows the group, otherwise the raw group
     * name.
     */
    override fun chatTitle(): String =
        GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))?.nickName
            ?: getWith()

    /** A review message (muc_review, its unique id "muc_review.<review id>") opens the review's info. */
    fun openReview(message: ChatMessage) {
        // The id is the text after the first dot, so "muc_review.42" gives 42. Text there that is
        // not a number makes toLong throw.
        startActivity(android.content.Intent(this, ReviewInfoActivity::class.java).putExtra("review_id", message.uniqueId.substringAfter('.').toLong())
            .putExtra("aim_group", GroupManager.getInstance().getSimpleNameByGroupname(getWith())))
    }

    /** Only the member's messages ("watch_sb_msg_key", a JID) or only those of special attention, when asked. */
    override fun addData(list: List<ak.im.module.ChatMessage>?): List<ak.im.module.ChatMessage>? {
        val member = intent.getStringExtra("watch_sb_msg_key")
        val attention = intent.hasExtra("watch_special_attention_key")
        val group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))
        // With neither extra, every message passes. With attention set, a message passes only if
        // its sender's name before "@" (for example "alice" from "alice@host") is in the group's
        // attention list, so nothing passes while the group is unknown. A null list is handed on
        // unfiltered.
        return super.addData(list?.filter {
            (member == null || member == it.from) && (!attention || group?.isMemberInAttentionList(it.from?.split("@")?.get(0)) == true)
        })
    }
}
