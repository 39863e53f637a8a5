/*
 * Keeps the picks in the caller's own selectedItems list, changed in place by toggle, while
 * allItems gives the rows and subclasses supply the row views. toggle flips one row, keeps the
 * single-pick rule, redraws every row and then tells the listener.
 */
package ak.im.ui.adapter

import android.widget.BaseAdapter

/**
 * A list whose rows are picked: one at a time (SINGLE) or several (MULTI); each pick or unpick is
 * told to the listener.
 */
abstract class BaseSelectableAdapterAbs<T>(val mode: SelectMode, val allItems: List<T>, val selectedItems: MutableList<T>) : BaseAdapter() {
    enum class SelectMode { SINGLE, MULTI }

    enum class Operation { SELECT, UNSELECT }

    interface SelectableOperationListener {
        fun onSelected(operation: Operation, position: Int, selected: Boolean)
    }

    /**
     * Optional; with none set, toggle still changes the picks and redraws.
     */
    var listener: SelectableOperationListener? = null

    fun toggle(position: Int) {
        val item = allItems[position]
        // remove returns true when the item was picked, so selected holds the new state; items
        // match by equals, and only the first equal one is removed.
        val selected = !selectedItems.remove(item)
        if (selected) {
            // In SINGLE with A picked, toggling B clears A and picks B (SELECT); toggling B again
            // leaves nothing picked (UNSELECT).
            if (mode == SelectMode.SINGLE) selectedItems.clear()
            selectedItems.add(item)
        }
        notifyDataSetChanged()
        listener?.onSelected(if (selected) Operation.SELECT else Operation.UNSELECT, position, selected)
    }

    override fun getCount() = allItems.size

    override fun getItem(position: Int) = allItems[position]

    override fun getItemId(position: Int) = position.toLong()
}
