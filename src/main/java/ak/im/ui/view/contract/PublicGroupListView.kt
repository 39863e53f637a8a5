/*
 * Lets the presenter close the query dialog, show a total count, redraw the list and set the load
 * status.
 */
package ak.im.ui.view.contract

/**
 * The public groups' screen as its presenter drives it (load status 2: all shown, 3: empty with a
 * tip, 4: empty).
 */
interface PublicGroupListView {
    fun dismissQueringDialog()
    fun setTotalUser(total: Long)
    fun notifyDataSetChanged()
    fun setLoadStatus(status: Int, tip: String?)
}
