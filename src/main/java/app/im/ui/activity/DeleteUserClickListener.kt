/*
 * Click handler for a user's delete control in a workflow form: it removes the User held in the
 * view's tag from the adapter and, for the approvers field, also drops that user's signature
 * areas.
 */
package app.im.ui.activity

import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.User
import ak.im.module.WorkflowModel
import ak.im.ui.adapter.UserAdapter

import android.view.View

class DeleteUserClickListener(
    private val adapter: UserAdapter,
    private val model: WorkflowModel,
    private val activity: WorkflowApplyActivity,
    private val itemBaseField: BaseField,
    private val helper: BaseWorkflow
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.hideInput()
        // The clicked view's tag must hold a User; any other tag makes this cast throw
        // ClassCastException.
        val tappedUser = v.tag as User
        adapter.deleteItemByPosition(tappedUser)

        if ("approvers" == itemBaseField.id) {//a removed approver also loses its signature areas
            activity.mPresenter.removeSignatureAreaForUser(tappedUser.name)
        }

        // With is61Suo set, every remaining user is cleared as well, not only the tapped one.
        if (helper.is61Suo) {
            adapter.deleteAllUser()
        }
    }
}
