/*
 * Receives the result of creating a group review. On success it shows a toast, hides progress,
 * finishes the launch screen and opens ReviewInfoActivity with the new review id and the group's
 * simple name. On failure it hides progress and reports the error according to its type.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.AKStrException
import ak.im.module.IQException
import ak.im.utils.ChatUtils
import ak.im.utils.Logger
import ak.rx.BaseObserver
import android.content.Intent
import com.asim.protobuf.Akeychat

class LaunchReviewCreateObserver(private val activity: LaunchReviewActivity) : BaseObserver<Akeychat.MucReviewCreateResponse>() {
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        activity.hideProgress()
        Logger.i("LaunchReviewActivity", "create muc vote excp")
        // An IQException goes to the shared ChatUtils handler and an AKStrException shows its own
        // description; anything else shows the generic publish-failed text.
        if (throwable is IQException) {
            ChatUtils.handleIQException(throwable)
        } else if (throwable is AKStrException) {
            activity.iBaseActivity.showToast(throwable.des)
        } else {
            activity.iBaseActivity.showToast(activity.getString(R.string.review_publish_failed))
        }
    }

    override fun onNext(mucReviewCreateResponse: Akeychat.MucReviewCreateResponse) {
        activity.iBaseActivity.showToast(activity.getString(R.string.review_publish_success))
        activity.hideProgress()
        Logger.i("LaunchReviewActivity", "create muc review success,id:" + mucReviewCreateResponse.mucReviewId)
        activity.finish()
        val intent = Intent(activity, ReviewInfoActivity::class.java)
        intent.putExtra("review_id", mucReviewCreateResponse.mucReviewId)
        // When the activity has no group, aim_group is put as null.
        intent.putExtra("aim_group", activity.group?.simpleName)
        activity.startActivity(intent)
    }
}
