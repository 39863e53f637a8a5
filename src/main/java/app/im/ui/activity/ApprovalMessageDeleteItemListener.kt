/*
 * Item listener for the long-press menu dialog. Any pick closes the dialog, but only item 6 calls
 * back into the list's host.
 */
package app.im.ui.activity

import ak.view.AKeyDialog
import android.view.View
import android.widget.AdapterView

/**
 * A notice's menu: "delete local" (6) deletes it here.
 */
class ApprovalMessageDeleteItemListener(private val subscriber: MenuSubscriber, private val dialog: AKeyDialog) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        dialog.dismiss()
        // The host is reached by casting the parent's context, so this list must live in
        // ApprovalNotificationActivity.
        if (subscriber.arrayAdapter?.getItem(position)?.getmOpType() == 6) {
            (parent.context as ApprovalNotificationActivity).deleteLongClickedMessage()
        }
    }
}
