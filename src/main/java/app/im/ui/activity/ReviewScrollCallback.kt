/*
 * When the review index layout calls back, smooth-scrolls the referenced ScrollView to the larger
 * of its own bottom and the index layout's bottom.
 */
package app.im.ui.activity

import app.ui.view.ReviewIndexLayout
import android.widget.ScrollView
import kotlin.jvm.internal.Ref

class ReviewScrollCallback// 存储Activity的引用
    (private val activity: LaunchReviewActivity, private val scrollRef: Ref.ObjectRef<ScrollView>) : ReviewIndexLayout.ReviewIndexCallback {

    override fun callback() {
        // 获取 ScrollView 和 ReviewIndexLayout 的底部位置
        val scrollBottom = scrollRef.element.bottom
        val reviewIndexBottom = activity.mReviewIndexLayout.getBottom()

        // 滚动到两者底部位置中较大的一个
        scrollRef.element.smoothScrollTo(0, Math.max(scrollBottom, reviewIndexBottom))
    }
}
