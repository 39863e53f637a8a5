/*
 * Lets the user give an opinion on a workflow approval: the reason typed on screen, plus the
 * operate taken from the intent or, for forwarding, the first contact picked on a chooser screen.
 * An "accept" or "reject" operate shows the matching button. The activity is the
 * WorkflowOperateView that WorkflowOperateTask reads when it posts, so operate, reason and next
 * operator must be set before postOprator runs. The task sends everything in one request and, on
 * success, closes the screen with RESULT_OK.
 */
package app.im.ui.activity

import ak.im.AppContext
import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.view.contract.WorkflowOperateView
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The opinion on an approval: a reason, then agree or reject (as asked), or forward to a chosen
 * contact.
 */
class ApprovalOpinionActivity : SwipeBackActivity(), WorkflowOperateView {
    /**
     * Created in onCreate after the operate is read; onActivityResult posts through it once a
     * forward target is chosen.
     */
    var taskHandler: WorkflowOperateTask? = null
    /** Who may not be chosen to forward to: the user. */
    val selectUserExtra = ArrayList<String>()
    /**
     * The operate sent to the server; empty when the intent carries none, and setOperate can
     * replace it.
     */
    private var operate = ""
    /**
     * Filled only from the chooser's result, so it stays empty for accept and reject.
     */
    private var nextOperator = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_opinion)
        findViewById<TextView>(R.id.tv_title).setText(R.string.approval_opinion)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(ApprovalCloseListener(this))
        operate = intent.getStringExtra("operate") ?: ""
        // Any other operate value leaves both buttons as the layout has them.
        if ("accept" == operate) showAgreeLayout() else if ("reject" == operate) showRejectLayout()
        // The current user goes into the exclusion list so they cannot forward to themselves.
        selectUserExtra.add(AppConfigManager.getInstance().username)
        taskHandler = WorkflowOperateTask(this)
        findViewById<View>(R.id.btn_agree).setOnClickListener { ApprovalAcceptConsumer(this).accept(it) }
        findViewById<View>(R.id.btn_reject).setOnClickListener { ApprovalRejectConsumer(this).accept(it) }
        findViewById<View>(R.id.btn_forward).setOnClickListener { ApprovalForwardConsumer(this).accept(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val chosen = data?.getStringArrayListExtra("aim_user_list")
        // All three must hold: request 16, RESULT_OK and at least one chosen user. A cancelled or
        // empty pick posts nothing.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK && !chosen.isNullOrEmpty()) {
            // Only the first chosen user is used; a pick of [a, b] forwards to a.
            nextOperator = chosen[0]
            taskHandler?.postOprator()
        }
    }

    fun setOperate(op: String) {
        operate = op
    }

    override fun showAgreeLayout() {
        findViewById<View>(R.id.btn_agree).visibility = View.VISIBLE
    }

    override fun showRejectLayout() {
        findViewById<View>(R.id.btn_reject).visibility = View.VISIBLE
    }

    override fun closePage() {
        // RESULT_OK tells the screen that started this one that the opinion was sent.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getReason() = findViewById<EditText>(R.id.et_reason).text.toString()

    override fun getNextoperator() = nextOperator

    override fun getOperate() = operate

    override fun getWorkFlowId() = intent.getStringExtra("workflow_id") ?: ""
}

/**
 * Sends the view's opinion (operate, reason, next operator) on its approval to the server.
 */
class WorkflowOperateTask(private val view: WorkflowOperateView) {
    /**
     * True past 100 characters: a 100-character reason passes and a 101-character one does not.
     */
    fun checkReasonOverflow() = view.getReason().length > 100

    fun postOprator() {
        val iBase = view.getIBaseActivity()
        val id = view.getWorkFlowId()
        // The progress dialog covers the request and is dismissed on both outcomes.
        iBase.showPGDialog(null, iBase.getString(R.string.please_wait), true)
        // The request runs on the IO scheduler and its results come back on the main thread, so
        // both callbacks can touch views.
        WorkflowManager.checked(WorkflowManager.api().operate(AppConfigManager.getInstance().username, id,
                view.getOperate(), view.getReason(), view.getNextoperator()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBase.dismissPGDialog()
                    // The approval leaves the pending list only after the server has accepted the
                    // opinion.
                    WorkflowManager.ApprovalLoader.getInstance().removePending(id)
                    iBase.showToast(R.string.approval_done)
                    // Other screens are told to refresh before this one closes.
                    AppContext.sendRefreshMsgBroadcast()
                    view.closePage()
                }, { e ->
                    iBase.dismissPGDialog()
                    // The error's own message is shown as is.
                    iBase.showToast(e.message)
                })
    }
}
