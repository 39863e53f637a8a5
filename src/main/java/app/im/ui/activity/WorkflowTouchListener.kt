/*
 * Hides the soft keyboard on any touch in a workflow form. It returns false so the touched view
 * still handles the event as usual.
 */
package app.im.ui.activity

import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.WorkflowModel

import android.view.MotionEvent
import android.view.View

class WorkflowTouchListener(
    private val model: WorkflowModel,
    private val activity: WorkflowApplyActivity,
    private val itemBaseField: BaseField,
    private val helper: BaseWorkflow
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        activity.hideInput()
        return false
    }
}
