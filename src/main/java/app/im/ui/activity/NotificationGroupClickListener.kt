/*
 * On click, opens group info or a group preview for the captured group, identified by its
 * simpleName.
 */
package app.im.ui.activity

import ak.im.module.Group
import ak.im.utils.ChatUtils
import android.view.View

internal class NotificationGroupClickListener(private val activity: NotificationDetailsActivity, private val group: Group) :
    View.OnClickListener {

    override fun onClick(view: View) {
        ChatUtils.startGroupInfoOrGroupPreviewActivity(activity, group.simpleName)
    }
}
