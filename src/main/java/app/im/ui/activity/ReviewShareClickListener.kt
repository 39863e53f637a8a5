/*
 * Opens VoteReviewShareToActivity to share the current review, passing the review id and the
 * "review" operation.
 */
package app.im.ui.activity

import android.content.Intent
import android.view.View

class ReviewShareClickListener(val activity:LaunchReviewActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(activity, VoteReviewShareToActivity::class.java)
        intent.putExtra("share_to_k", activity.reviewId)
        intent.putExtra("op", "review")
        // The result comes back to the activity's onActivityResult under request code 32.
        activity.startActivityForResult(intent, 32)
    }
}
