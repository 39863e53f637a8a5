package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter
import ak.im.module.HourItem

/**
 * Serves an hour list through WheelAdapter. Indexes must lie in 0 until size.
 */
class HourWheelAdapter(val items:ArrayList<HourItem>):WheelAdapter<HourItem> {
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
