/*
 * Serves minute labels to an expiry wheel by index; indexOf finds the first equal label, or -1.
 */
package app.im.ui.activity

import com.contrarywind.adapter.WheelAdapter

class ExpiryMinuteWheelAdapter(private val items: ArrayList<String>) : WheelAdapter<String> {

    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): String {
        return items[index]
    }

    override fun indexOf(item: String?): Int {
        return items.indexOf(item)
    }
}
