/*
 * Builds the review summary from two intent extras, review_id (default -1) and aim_group, by
 * looking up the group and the stored review result through GroupManager. The subject and the item
 * names are filled in first. Then two count rows are set up through row(), and each opens
 * ReviewDetailActivity with its own purpose string plus the same id and group name. The export and
 * forward entries pass the group and the result to ChatUtils.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.GroupManager
import ak.im.utils.ChatUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * A group review's info (review_id, aim_group) as the server has it: its subject and items, how many
 * reviewed it and how many did not (each opens that list in ReviewDetailActivity), and its scores and
 * feedback written to files to forward.
 */
class ReviewInfoActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_info)
        findViewById<View>(R.id.tv_title_back).setOnClickListener { finish() }
        val reviewId = intent.getLongExtra("review_id", -1)
        val groupName = intent.getStringExtra("aim_group")
        val group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        val info = GroupManager.getInstance().getMucReviewResultByVoteId(reviewId)
        findViewById<TextView>(R.id.tv_review_subject).text = info.subject
        // Item names are joined one per line; for example, items A and B show as two lines.
        findViewById<TextView>(R.id.tv_review_items).text = info.mucReviewItemListList.joinToString("\n") { it.name }
        // One reviewer is taken from every user result, in order, so three results give a count of
        // 3 on the reviewed row.
        val reviewers = ArrayList(info.result.userReviewResultListList.map { it.reviewer })
        row(R.id.tv_view_reviewed, getString(R.string.review_total_count_x, reviewers.size), "view_all_viewer", reviewId, groupName)
        // The unreviewed count is the size of what getSomeGroupUser returns for the reviewer list.
        // When no group is found it falls back to 0.
        row(R.id.tv_view_unreviewed, getString(R.string.unreview_total_count_x, group?.getSomeGroupUser(reviewers)?.size ?: 0),
            "view_all_unviewer", reviewId, groupName)
        findViewById<View>(R.id.tv_export_scores).setOnClickListener { ChatUtils.exportCSV(group, info, getIBaseActivity()) }
        findViewById<View>(R.id.tv_forward_feedback).setOnClickListener { ChatUtils.transmitReviewFeedback(group, info, this) }
    }

    /** A count that opens its list (purpose) in ReviewDetailActivity. */
    private fun row(id: Int, count: String, purpose: String, reviewId: Long, groupName: String?) {
        val row = findViewById<TextView>(id)
        row.text = count
        row.setOnClickListener {
            // All three extras are passed along so the detail screen can look up the same review
            // and group.
            startActivity(Intent(this, ReviewDetailActivity::class.java).putExtra("purpose", purpose)
                .putExtra("review_id", reviewId).putExtra("aim_group", groupName))
        }
    }
}
