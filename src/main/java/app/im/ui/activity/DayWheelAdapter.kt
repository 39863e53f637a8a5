package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter as a_2
import ak.im.module.DayItem

/**
 * Serves a day list through a_2. Indexes must lie in 0 until size.
 */
class DayWheelAdapter(val items:ArrayList<DayItem>):a_2<DayItem> {
    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): DayItem {
        return items[index]
    }

    /**
     * Returns -1 when peeker is null or absent.
     */
    override fun indexOf(peeker: DayItem?): Int {
        return items.indexOf(peeker)
    }
}
