/*
 * Handles pull-to-refresh on the fortune detail screen by calling the activity's loadData with
 * true.
 */
package app.im.ui.activity

import com.baoyz.widget.PullRefreshLayout

internal class FortuneDetailRefreshListener(private val activity: FortuneDetailActivity) : PullRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadData(true)
    }
}
