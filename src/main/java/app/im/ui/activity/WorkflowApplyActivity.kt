/*
 * Builds a request form from the workflow whose id the intent carries, adding one field view per
 * field. Submission and validation go to WorkflowFormPresenter, which reads values back through
 * the WorkflowFormView methods here. Each field view is tagged with its field id, so
 * queryViewByBaseField can find it again, and each users field keeps its UserAdapter in
 * userAdapters under the same id. Users and files are picked in other activities; pickingField
 * remembers which field asked, so onActivityResult can fill it.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.MonthItem
import ak.im.module.DayItem
import ak.im.module.HourItem
import ak.im.module.WorkflowModel
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.adapter.TransmissionListAdapter
import ak.im.ui.adapter.UserAdapter
import ak.im.ui.view.contract.AttachmentListView
import ak.im.ui.view.contract.WorkflowFormView
import ak.im.utils.ChatUtils
import ak.presenter.UploadPresenter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comm.IpcKeyValueHandler
import app.presenter.impl.FormUploadPresenter
import app.presenter.impl.WorkflowFormPresenter
import com.contrarywind.view.WheelView
import io.reactivex.Observable
import java.util.Calendar

/**
 * A request on the workflow definition "purpose": its fields (text, dates picked on wheels, users
 * for approvers and CC, files), checked and submitted; a signed doc approval takes PDF files, on
 * which the PDF preview picks the approvers' signature areas.
 */
class WorkflowApplyActivity : SwipeBackActivity(), WorkflowFormView {
    /**
     * lateinit: reading it before onCreate assigns it throws, which is why the unknown-workflow
     * path finishes before anything uses it.
     */
    lateinit var mPresenter: WorkflowFormPresenter
    /**
     * Replaced in onCreate by the loaded model whose id matches the workflow's modelId; if none
     * matches, this empty WorkflowModel stays.
     */
    private var model = WorkflowModel()
    /**
     * Keyed by field id and filled by addViewByType for each users field; read when reporting
     * selected users and when adding picked ones.
     */
    private val userAdapters = HashMap<String, UserAdapter>()
    /**
     * Set when an add button starts a picker and read in onActivityResult; it is never cleared, so
     * it names the last field that asked.
     */
    private var pickingField: BaseField? = null
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private val kvListener = WorkflowKvListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workflow_apply)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(WorkflowCloseListener(this))
        val loader = WorkflowManager.ApprovalLoader.getInstance()
        val workflow = loader.getBaseWorkflowById(intent.getStringExtra("purpose"))
        if (workflow == null) {
            iBaseActivity.showToast(R.string.workflow_unknown)
            finish()
            return
        }
        model = loader.models.firstOrNull { it.id == workflow.modelId } ?: model
        mPresenter = WorkflowFormPresenter(this, workflow)
        inflateTitle(workflow.name)
        // Field views are added in the workflow's field order, and the submit button only after
        // all of them.
        for (field in workflow.fields) generateViewByBaseField(workflow, field)
        addSubmitView()
        // Registered only once the form is built; the unknown-workflow path returns before this,
        // and onDestroy unregisters in every case.
        IpcKeyValueHandler.getInstance().register(kvListener)
    }

    override fun onDestroy() {
        IpcKeyValueHandler.getInstance().unregister(kvListener)
        super.onDestroy()
    }

    fun hideInput() = iBaseActivity.closeInput()

    fun handleClick() = mPresenter.submit()

    override fun inflateTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    /**
     * Gives the names of the users in that field's adapter, or null for a field that has no
     * adapter, such as any field that is not a users field.
     */
    override fun querySelectedUser(baseView: BaseField): ArrayList<String>? =
            userAdapters[baseView.id]?.users?.mapTo(ArrayList()) { it.name }

    override fun reallyWantToFinish() = finish()

    override fun addSubmitView() {
        val submit = findViewById<TextView>(R.id.tv_title_right)
        submit.visibility = View.VISIBLE
        submit.setText(R.string.workflow_submit)
        submit.setOnClickListener(WorkflowApplyClickListener(this))
    }

    override fun toDetailsActivity(content: String) {
        // Passes the new item's id as workflow_id and the current workflow's id as type, then
        // closes the form so that back does not return to it.
        startActivity(Intent(this, ApprovalDetailsActivity::class.java).putExtra("workflow_id", content)
                .putExtra("type", mPresenter.currentWorkflow.id))
        finish()
    }

    override fun selectViewValue(baseView: BaseField): String? = selectViewValue(queryViewByBaseField(baseView), baseView)

    /**
     * Each type has its own way of reading a value. Text is read as typed. A date comes from the
     * date view's tag rather than its visible text. Users become their comma-joined names. Files
     * become the comma-joined names of only those attachments whose url is set. Any other type
     * gives null.
     */
    override fun selectViewValue(viewGroup: ViewGroup?, baseView: BaseField): String? = when (baseView.type) {
        "text" -> viewGroup?.findViewById<EditText>(R.id.field_input)?.text?.toString()
        "date" -> viewGroup?.findViewById<TextView>(R.id.field_date)?.tag?.toString()
        "users" -> querySelectedUser(baseView)?.joinToString(",")
        "files" -> (viewGroup?.findViewById<RecyclerView>(R.id.field_files)?.adapter as AttachmentListView?)
                ?.getList()?.filter { it.url != null }?.joinToString(",") { it.fileName }
        else -> null
    }

    /**
     * Builds a three-wheel picker (month, day, and time in half-hour steps) and shows it as a
     * full-window dialog; the listeners attached below update the wheels and read them.
     */
    override fun startPickDateTime(view: TextView) {
        hideInput()
        val pick = layoutInflater.inflate(R.layout.workflow_date_pick, null) as ViewGroup
        val now = Calendar.getInstance()
        val months = ArrayList<MonthItem>()
        // Month i counts on from the current month, with the year carried by Calendar.add: in
        // November, i = 2 gives January of the next year.
        for (i in 0 until 12) {
            val c = Calendar.getInstance()
            c.set(Calendar.DAY_OF_MONTH, 1)
            c.add(Calendar.MONTH, i)
            months.add(MonthItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH)))
        }
        val days = ArrayList<DayItem>()
        // The days cover only the current month's length, for example 1..30 in April; this list
        // and its adapter are passed on to the month wheel's listener.
        for (d in 1..now.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            val day = DayItem()
            day.day = d
            day.currentYear = now.get(Calendar.YEAR)
            day.currentMonth = now.get(Calendar.MONTH)
            day.context = this
            days.add(day)
        }
        val hours = ArrayList<HourItem>()
        // 48 half-hour slots, where index = h * 2 + (1 if m is 30, else 0); so index 18 is 09:00
        // and index 47 is 23:30.
        for (h in 0 until 24) for (m in intArrayOf(0, 30)) hours.add(HourItem(h, m))
        val monthAdapter = MonthWheelAdapter(months)
        val dayAdapter = DayWheelAdapter(days)
        val w1 = pick.findViewById<WheelView>(R.id.w1)
        val w2 = pick.findViewById<WheelView>(R.id.w2)
        val w3 = pick.findViewById<WheelView>(R.id.w3)
        w1.adapter = monthAdapter
        w2.adapter = dayAdapter
        // The day wheel starts on today: the index is the day minus one, so the 15th is index 14.
        w2.currentItem = now.get(Calendar.DAY_OF_MONTH) - 1
        w3.adapter = HourWheelAdapter(hours)
        // Index 18 preselects 09:00, as traced for the hour list above.
        w3.currentItem = 18
        // The listener gets the wheels' starting indices (month 0, today's day, hour 18), the
        // screen width, the current year, and the lists and day adapter it works on.
        w1.setOnItemSelectedListener(WorkflowDatePickListener(w1, this, monthAdapter, intArrayOf(0, w2.currentItem, 18),
                resources.displayMetrics.widthPixels.toFloat(), now.get(Calendar.YEAR), months, days, pick, dayAdapter))
        pick.findViewById<View>(R.id.tv_ensure).setOnClickListener(WorkflowDateConfirmListener(this, months, w1, days, w2, hours, w3, view))
        // Cancel and a tap on the empty area outside the panel both go to the same cancel
        // listener.
        pick.findViewById<View>(R.id.tv_cancel).setOnClickListener(WorkflowCancelListener(this))
        pick.findViewById<View>(R.id.empty_area).setOnClickListener(WorkflowCancelListener(this))
        iBaseActivity.showFullWindowDialog(pick)
    }

    /**
     * Puts the text in the field's hint view and shows it; does nothing when the group is null or
     * has no hint view.
     */
    private fun hint(viewGroup: ViewGroup?, text: String) {
        val hint = viewGroup?.findViewById<TextView>(R.id.field_hint) ?: return
        hint.text = text
        hint.visibility = View.VISIBLE
    }

    /**
     * Finds the field's row by its tag and shows the required-field message with the field's name.
     */
    override fun hintError(selectContentCell: BaseField) =
            hint(queryViewByBaseField(selectContentCell), getString(R.string.workflow_required, selectContentCell.name))

    override fun hintStartTimeBiggerThanEndTime(viewGroup: ViewGroup?, startDateCell: BaseField, endDateCell: BaseField) =
            hint(viewGroup, getString(R.string.workflow_end_before_start, startDateCell.name, endDateCell.name))

    /**
     * Only the required length goes into the message; the typed text is not shown.
     */
    override fun hintInputTooShort(viewGroup: ViewGroup?, inputText: String, length: Int) =
            hint(viewGroup, getString(R.string.workflow_too_short, length))

    override fun hideHint(viewGroup: ViewGroup?) {
        viewGroup?.findViewById<View>(R.id.field_hint)?.visibility = View.GONE
    }

    /**
     * Only a files field holds a RecyclerView with an attachment adapter, so every other field
     * gives null.
     */
    override fun queryUploadPresenter(viewGroup: ViewGroup?): UploadPresenter? =
            (viewGroup?.findViewById<RecyclerView>(R.id.field_files)?.adapter as AttachmentListView?)?.returnUploadPresenter()

    /**
     * Inflates one field row into form_container, tags it with the field id for later lookup, and
     * makes visible only the sub-views that the field's type uses.
     */
    override fun addViewByType(workflow: BaseWorkflow, itemBaseField: BaseField) {
        val form = findViewById<LinearLayout>(R.id.form_container)
        val group = layoutInflater.inflate(R.layout.item_workflow_field, form, false) as ViewGroup
        group.tag = itemBaseField.id
        group.findViewById<TextView>(R.id.field_name).text = itemBaseField.name
        group.setOnTouchListener(WorkflowTouchListener(model, this, itemBaseField, workflow))
        val add = group.findViewById<TextView>(R.id.field_add)
        when (itemBaseField.type) {
            "text" -> group.findViewById<View>(R.id.field_input).visibility = View.VISIBLE
            "date" -> {
                val date = group.findViewById<TextView>(R.id.field_date)
                date.visibility = View.VISIBLE
                date.setOnClickListener { startPickDateTime(date) }
            }
            "users" -> {
                val users = group.findViewById<LinearLayout>(R.id.field_users)
                users.visibility = View.VISIBLE
                val adapter = UserAdapter(users)
                // The delete listener gets the adapter, the model and the workflow, so it can
                // remove a user from this field.
                adapter.onDelete = DeleteUserClickListener(adapter, model, this, itemBaseField, workflow)
                userAdapters[itemBaseField.id] = adapter
                add.visibility = View.VISIBLE
                add.setText(R.string.workflow_add_user)
                add.setOnClickListener {
                    // Tells onActivityResult which field the picked users join; the current
                    // username goes in the list handed to the selection screen.
                    pickingField = itemBaseField
                    ChatUtils.startSelectUserActivity(iBaseActivity, arrayListOf(AppConfigManager.getInstance().username), false)
                }
            }
            "files" -> {
                val files = group.findViewById<RecyclerView>(R.id.field_files)
                files.visibility = View.VISIBLE
                val adapter = TransmissionListAdapter(this, ArrayList())
                adapter.setUpload(true)
                adapter.setUploadPresenter(FormUploadPresenter(adapter, this))
                // The remove button's tag holds the attachment bean to drop from this adapter.
                adapter.addRemoveClickListener { adapter.removeOneItem(it.tag as ak.im.module.ApprovalAttachmentBean) }
                files.layoutManager = LinearLayoutManager(this)
                files.adapter = adapter
                add.visibility = View.VISIBLE
                add.setText(R.string.workflow_add_file)
                add.setOnClickListener {
                    pickingField = itemBaseField
                    // Any file type may be picked; request code 13 sends the result to the upload
                    // branch of onActivityResult.
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 13)
                }
            }
        }
        // only the views of the field's type stay, so each id names one view of the form that shows
        for (id in intArrayOf(R.id.field_input, R.id.field_date, R.id.field_users, R.id.field_files, R.id.field_add)) {
            val view = group.findViewById<View>(id)
            // field_add stays only in users and files rows, which made it visible above.
            if (view.visibility != View.VISIBLE) group.removeView(view)
        }
        form.addView(group)
    }

    override fun generateViewByBaseField(workflow: BaseWorkflow, baseField: BaseField) = addViewByType(workflow, baseField)

    /**
     * findViewWithTag compares tags with equals, so any id string equal to the field's id finds
     * its row.
     */
    override fun queryViewByBaseField(baseField: BaseField): ViewGroup? =
            findViewById<LinearLayout>(R.id.form_container).findViewWithTag(baseField.id)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val field = pickingField
        // A cancelled result, missing data, or no pending field ends here and leaves the form
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || field == null) return
        if (requestCode == 16) {
            // Names for which getUserIncontacters gives null are dropped by mapNotNull; the rest
            // join the picking field's adapter.
            val names = data.getStringArrayListExtra("aim_user_list") ?: return
            userAdapters[field.id]?.addUsers(names.mapNotNull { ContactManager.getInstance().getUserIncontacters(it) })
        } else if (requestCode == 13) {
            val uri: Uri = data.data ?: return
            // The presenter learns which field the upload belongs to before the upload starts.
            mPresenter.currentField = field
            // A uri without a path gives an empty string, which is passed on as it is.
            val path = uri.path ?: ""
            Observable.just(path).subscribe(WorkflowUploadConsumer<Any>(this, uri))
            // Only for a doc-approval-with-signature workflow and a PDF path does the key-value
            // handler also get the path under do-signature.
            if (mPresenter.currentWorkflow.isDocApprovalAndSignature && mPresenter.checkIsPDFFile(path)) {
                iBaseActivity.handler.handleKV("do-signature", path)
            }
        }
    }
}
