package app.im.ui.activity

import com.baoyz.widget.PullRefreshLayout

private class FortuneDetailRefreshListener(private val activity: FortuneDetailActivity) : PullRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadData(true)
    }
}
