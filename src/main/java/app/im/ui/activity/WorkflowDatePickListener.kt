/*
 * Keeps the day wheel of a workflow date picker in step with the month wheel. When a month is
 * picked, it works out that month's length and stamps the shown year and month on every day item.
 * It then trims or extends the day list to that length and re-binds the w2 wheel, keeping its
 * position wherever that day still exists.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.MonthItem
import ak.im.module.DayItem
import ak.im.utils.Logger
import android.view.ViewGroup
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import java.util.Calendar

internal class WorkflowDatePickListener(private val monthWheel: WheelView,
                                       private val activity: WorkflowApplyActivity,
                                       private val dataSource: MonthWheelAdapter,
                                       private val initIndexs: IntArray,
                                       private val screenWidth: Float,
                                       private val initLimitYear: Int,
                                       private val wheelItems: ArrayList<MonthItem>,
                                       private val days: ArrayList<DayItem>,
                                       private val pickView: ViewGroup,
                                       private val dayWheelAdapter: DayWheelAdapter) : OnItemSelectedListener {

    override fun onItemSelected(index: Int) {
        // The picked month is read from the wheel adapter at index. The year and month stamped on
        // the days come from wheelItems at the wheel's current item instead.
        val selectedMonth = this.monthWheel.adapter.getItem(index) as MonthItem
        val calendar = java.util.Calendar.getInstance()
        calendar.set(selectedMonth.year,selectedMonth.month,selectedMonth.day)
        // maxDays is the length of the month the calendar ends up in, for example 30 for April.
        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        Logger.w("WorkflowApplyActivity", "current date:" + selectedMonth.year + "-" + (selectedMonth.month +1) + ",maxDay:" + maxDays)
        val shownMonth = wheelItems[monthWheel.currentItem]
        for (item in days) {
            item.currentYear=shownMonth.year
            item.currentMonth=shownMonth.month
        }
        // offset is the surplus of day items. For example, 31 items against a 30-day month gives
        // 1, so the last item is dropped. 28 items against a 31-day month gives -3, so days 29, 30
        // and 31 are appended.
        if (days.size != maxDays) {
            val offset = days.size - maxDays
            if (offset>0) {//summary:天数多了
                // The old position is read before the list shrinks so that it can be clamped
                // afterwards.
                val oldIndex = pickView.findViewById<WheelView>(R.id.w2).currentItem
                repeat(offset){
                    days.removeAt(days.size-1)
                }
                val w2 = pickView.findViewById<WheelView>(R.id.w2)
                w2.adapter = dayWheelAdapter
                // If the wheel sat on a removed day, such as index 30 after shrinking to 30 items,
                // it moves to the last item, index 29. Otherwise it keeps its index.
                w2.currentItem = if (oldIndex >= dayWheelAdapter.itemsCount) dayWheelAdapter.itemsCount-1 else oldIndex
            } else { //summary:天数少了
                repeat(-offset){
                    val dayItem = DayItem()
                    // Each new day continues from the current last item, so days must hold at
                    // least one item here.
                    dayItem.day=days[days.size-1].day+1
                    dayItem.currentYear=shownMonth.year
                    dayItem.currentMonth=shownMonth.month
                    dayItem.context=this.activity
                    days.add(dayItem)
                }
                val w2 = pickView.findViewById<WheelView>(R.id.w2)
                val oldIndex = w2.currentItem
                w2.adapter = dayWheelAdapter
                w2.currentItem = if (oldIndex >= dayWheelAdapter.itemsCount) dayWheelAdapter.itemsCount-1 else oldIndex
            }
        }
    }
}
