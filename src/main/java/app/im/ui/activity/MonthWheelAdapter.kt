/*
 * Backs a wheel picker with the given MonthItem list: the count, the item at an index and the
 * index of an item all come from that one list.
 */
package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter
import ak.im.module.MonthItem

/**
 * Serves a month list through WheelAdapter. Indexes must lie in 0 until size.
 */
class MonthWheelAdapter(val items:ArrayList<MonthItem>):WheelAdapter<MonthItem> {
    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): MonthItem {
        return items[index]
    }

    /**
     * Returns -1 when peeker is null or absent.
     */
    override fun indexOf(peeker: MonthItem?): Int {
        // List indexOf compares with MonthItem's equals, so an equal item found at a different
        // instance still matches.
        return items.indexOf(peeker)
    }
}
