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
        val review = android.widget.TextView(this).apply {
            id = ak.im.R.id.tv_launch_review; setText(ak.im.R.string.review_entry); setTextColor(android.graphics.Color.WHITE)
            gravity = android.view.Gravity.CENTER; setPadding(24, 0, 24, 0)
        }
        (findViewById<android.view.View>(ak.im.R.id.tv_title).parent as android.view.ViewGroup)
            .addView(review, android.widget.FrameLayout.LayoutParams(-2, -1, android.view.Gravity.END))
        review.setOnClickListener {
            startActivity(android.content.Intent(this, LaunchReviewActivity::class.java)
                .putExtra("aim_group", GroupManager.getInstance().getSimpleNameByGroupname(getWith())))
        }
    }

    override fun aim(): String = intent.getStringExtra("aim_group") ?: ""

    override fun chatTitle(): String =
        GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getWith()))?.nickName
            ?: getWith()

    /** A review message (muc_review, its unique id "muc_review.<review id>") opens the review's info; whether it did. */
    fun openReview(message: ChatMessage): Boolean {
        if ("muc_review" != message.type) return false
        startActivity(android.content.Intent(this, ReviewInfoActivity::class.java).putExtra("review_id", message.uniqueId.substringAfter('.').toLong())
            .putExtra("aim_group", GroupManager.getInstance().getSimpleNameByGroupname(getWith())))
        return true
    }
}
