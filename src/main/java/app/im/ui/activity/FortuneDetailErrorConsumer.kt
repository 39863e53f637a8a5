/*
 * Handles a failed page load on the fortune detail screen. It always stops the refresh spinner,
 * and it swaps the list for the hint only when nothing has been loaded yet.
 */
package app.im.ui.activity

import ak.view.ViewUtils
import ak.im.R
import ak.im.module.AKStrException
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.functions.Consumer

internal class FortuneDetailErrorConsumer<T>(private val activity: FortuneDetailActivity) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        if (activity.mAdapter.itemCount == 0) {
            ViewUtils.visible(activity.findViewById(R.id.hintTV))
            ViewUtils.gone(activity.findViewById(R.id.detailsRV))
        }
        activity.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = false
        // Only an AKStrException carries a message for the user; any other error ends without a
        // toast.
        if (throwable is AKStrException) {
            activity.iBaseActivity.showToast(throwable.des)
        }
    }
}
