/*
 * Contract for building and validating a workflow form: a view is generated for each BaseField of
 * a BaseWorkflow and looked up again by that field, and validation results come back as hints
 * placed on the field's ViewGroup.
 */
package ak.im.ui.view.contract

import ak.presenter.UploadPresenter
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import app.im.ui.activity.IBaseActivity

import android.view.ViewGroup
import android.widget.TextView

interface WorkflowFormView {

    fun getIBaseActivity(): IBaseActivity

    fun inflateTitle(title:String)

    fun querySelectedUser(baseView: BaseField): ArrayList<String>?

    fun reallyWantToFinish()

    fun addSubmitView()

    fun toDetailsActivity(content:String)

    fun selectViewValue(baseView: BaseField): String?

    fun selectViewValue(viewGroup: ViewGroup?,baseView: BaseField): String?

    fun startPickDateTime(view: TextView)

    fun hintError(selectContentCell: BaseField)

    /**
     * The ViewGroup parameters are nullable, matching queryViewByBaseField, which may find no view
     * for a field.
     */
    fun hintStartTimeBiggerThanEndTime(viewGroup: ViewGroup?,startDateCell: BaseField, endDateCell: BaseField)

    fun hintInputTooShort(viewGroup: ViewGroup?, inputText: String,length:Int)

    fun hideHint(viewGroup: ViewGroup?)

    fun queryUploadPresenter(viewGroup: ViewGroup?): UploadPresenter?

    fun addViewByType(workflow: BaseWorkflow, itemBaseField: BaseField)

    fun generateViewByBaseField(workflow: BaseWorkflow, baseField: BaseField)

    fun queryViewByBaseField(baseField: BaseField): ViewGroup?
}
