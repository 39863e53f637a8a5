/*
 * Toggles the rank list between PositionComparator and PositionReverseComparator sorting. The
 * shared static order flag picks the comparator and icon, then is flipped. The rank RecyclerView
 * adapter is then told the whole data set changed.
 */
package app.im.ui.activity

import ak.im.R
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * 排行榜排序点击监听器
 * 负责切换正序/逆序排序
 */
internal class SignRankSortListener(private val activity: SignRankListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // 根据当前排序状态切换排序方式
        if (SignRankListActivity.order) {
            activity.findViewById<ImageView>(R.id.sign_rank).setImageResource(R.drawable.reverse_order)
            // Lists of zero or one item are left unsorted, but the icon still changes.
            if (SignRankListActivity.list.size > 1){
                SignRankListActivity.list.sortWith(PositionComparator())
            }
        }else{
            activity.findViewById<ImageView>(R.id.sign_rank).setImageResource(R.drawable.positive_sequence)
            if (SignRankListActivity.list.size > 1){
                SignRankListActivity.list.sortWith(PositionReverseComparator())
            }
        }
        // Flipping after sorting makes the next click apply the other comparator.
        SignRankListActivity.order = !SignRankListActivity.order
        // 通知适配器刷新
        activity.findViewById<RecyclerView>(R.id.rank_list).adapter?.notifyDataSetChanged()
    }
}
