package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter as a_2
import ak.im.module.HourItem

/**
 * Serves an hour list through a_2. Indexes must lie in 0 until size.
 */
class HourWheelAdapter(val items:ArrayList<HourItem>):a_2<HourItem> {
    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): HourItem {
        return items[index]
    }

    /**
     * Returns -1 when peeker is null or absent.
     */
    override fun indexOf(peeker: HourItem?): Int {
        return items.indexOf(peeker)
    }
}
