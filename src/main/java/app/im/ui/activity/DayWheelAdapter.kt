package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter
import ak.im.module.DayItem

/**
 * Serves a day list through WheelAdapter. Indexes must lie in 0 until size.
 */
class DayWheelAdapter(val items:ArrayList<DayItem>):WheelAdapter<DayItem> {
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
