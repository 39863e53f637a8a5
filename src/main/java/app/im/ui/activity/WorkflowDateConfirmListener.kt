/*
 * Confirms the workflow date picker: it closes the dialog and builds a Calendar from the chosen
 * month, day and hour wheels. It then shows the formatted date and stores the time in milliseconds
 * in the view's tag.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.DayItem
import ak.im.module.HourItem
import ak.im.module.MonthItem
import ak.im.utils.DateUtil

import android.view.View
import android.widget.TextView

import com.contrarywind.view.WheelView

import java.util.Calendar

class WorkflowDateConfirmListener(private val activity: WorkflowApplyActivity, private val monthList: ArrayList<*>, private val monthWheel: WheelView, private val dayList: ArrayList<*>, private val dayWheel: WheelView, private val hourList: ArrayList<*>, private val hourWheel: WheelView, private val dateView: TextView) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.iBaseActivity.dismissFullWindowDialog()
        // Each wheel's index picks from its matching list, whose items must be MonthItem, DayItem
        // and HourItem, or the casts throw.
        val month = monthList[monthWheel.currentItem] as MonthItem
        val day = dayList[dayWheel.currentItem] as DayItem
        val hour = hourList[hourWheel.currentItem] as HourItem
        val calendar = Calendar.getInstance()
        // Seconds are set to 0, but the current milliseconds remain until the tag step truncates
        // them, e.g. ...123 ms becomes ...000.
        calendar.set(month.getYear(), month.getMonth(), day.getDay(), hour.getHour(), hour.getMinute(), 0)
        dateView.text = DateUtil.date2Str(calendar.getTime(), activity.getString(R.string.pick_display_format))
        // 去掉毫秒部分
        dateView.tag = calendar.getTime().getTime() / 1000 * 1000
    }

}
