/*
 * Contract for a recording popup: callers init it with a root View, show or hide it, set elapsed
 * minutes and seconds, and pass level values to levelChanged and refreshRecordingImage.
 */
package ak.im.ui.view.contract

import app.im.ui.activity.IBaseActivity
import app.ui.view.FaceRelativeLayout

import android.view.View
import android.widget.ImageView

interface RecordPopView {
    fun getRecordView(): View
    fun setTime(min: Int, second: Int)
    fun refreshView(type: Int)
    fun faceLayout(): FaceRelativeLayout
    fun recordImage(): ImageView
    fun iBaseActivity(): IBaseActivity
    fun levelChanged(level: Int)
    fun init(view: View)
    fun displayRecordPopView()
    fun hideRecordPopView()
    fun refreshRecordingImage(level: Int)
}
