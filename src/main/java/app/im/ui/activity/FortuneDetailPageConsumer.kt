/*
 * Applies one loaded page of red packet data to the fortune detail screen. It records the page
 * number, stops the refresh spinner, and either prepares the next page number or marks loading
 * complete. It then replaces or appends the list items.
 */
package app.im.ui.activity

import ak.view.ViewUtils
import ak.im.R
import ak.im.modules.redpacket.RedPacketData
import android.widget.TextView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.functions.Consumer

internal class FortuneDetailPageConsumer<T>(private val activity: FortuneDetailActivity, private val clearOldDatas: Boolean) : Consumer<RedPacketData> {

    override fun accept(redPacketData: RedPacketData) {
        activity.currentPage = redPacketData.currentPage
        activity.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).isRefreshing = false
        // With currentPage 2 of totalPage 3, nextPage becomes 3. On page 3 of 3, the adapter is
        // told that no more data follows.
        if (redPacketData.currentPage < redPacketData.totalPage) {
            activity.nextPage = activity.currentPage + 1
        } else {                                                                                  //没有更多数据
            activity.mAdapter.notifyLoadComplete()
        }
        // An empty page hides the list only when the adapter is also empty. An empty page that
        // follows earlier pages falls to the else branch with an empty list.
        if (redPacketData.list.size == 0 && activity.mAdapter.itemCount == 0) {
            val hintTV = activity.findViewById<TextView>(R.id.hintTV)
            val visibilityBF = hintTV.visibility
            ViewUtils.gone(activity.findViewById(R.id.detailsRV))
        } else {
            ViewUtils.visible(activity.findViewById(R.id.detailsRV))
            ViewUtils.gone(activity.findViewById(R.id.hintTV))
            // When clearOldDatas is true, all items are replaced with this page; when false, the
            // page is added after the existing items.
            if (clearOldDatas) {
                activity.mAdapter.resetAllItems(redPacketData.list)
            } else {
                activity.mAdapter.addNewPage(redPacketData.list)
            }
        }
    }
}
