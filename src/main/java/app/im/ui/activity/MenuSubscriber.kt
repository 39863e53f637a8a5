/*
 * Observer that turns loaded menu items into a popup. The first batch builds a list dialog with a
 * cancel button, and later batches are appended to the same adapter. The time since the long press
 * is logged on each batch.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ChatMessage
import ak.im.module.MenuItem
import app.ui.view.MaxHeightListView
import app.ui.view.MenuAdapter
import ak.im.utils.Logger
import ak.rx.BaseObserver
import ak.view.AKeyDialog

import android.view.View

class MenuSubscriber(private val listener: ApprovalLongClickListener, private val startTime: Long, private val message: ChatMessage) : BaseObserver<ArrayList<MenuItem>>() {
    var arrayAdapter: MenuAdapter? = null

    override fun onNext(menus: ArrayList<MenuItem>) {
        Logger.i(ApprovalNotificationActivity.TAG, "check time:" + (System.currentTimeMillis() - startTime))
        // The adapter also marks whether the dialog exists, so each subscriber creates at most one
        // dialog.
        if (null == arrayAdapter) {
            arrayAdapter = MenuAdapter(listener.activity.context, menus)
            val menuList = MaxHeightListView(listener.activity.context)
            menuList.setOverScrollMode(View.OVER_SCROLL_NEVER)
            menuList.setAdapter(arrayAdapter)
            // A transparent divider with zero height leaves no visible gap between menu rows.
            menuList.divider = listener.activity.resources.getDrawable(R.color.transparent_absolute)
            menuList.dividerHeight = 0
            val dialog = AKeyDialog(listener.activity.context).setContentView(menuList).setViewWidth(236).setCanceledOnTouchOutside(true)
            menuList.onItemClickListener = ApprovalMessageDeleteItemListener(this, dialog)
            dialog.setPositiveButton(listener.activity.getString(R.string.cancel), DialogDismissClickListener(dialog))
            dialog.show()
        } else {
            arrayAdapter!!.addMenu(menus)
        }
    }
}
