/*
 * View side of WorkflowPresenter's approval-detail contract. onCreate reads the workflow id,
 * builds the presenter and starts the load, and the presenter then calls back into this screen to
 * set the status, add field rows and reveal sections. The action buttons either expedite through
 * the presenter or open ApprovalOpinionActivity with an operate value; a RESULT_OK from that
 * screen clears the page and loads it again. Attachments pass through an
 * AttachDownloadPresenterImpl whose mode depends on the workflow type, and their adapter arrives
 * through inflateRecyclerView.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ApprovalAttachmentBean
import ak.im.module.WorkflowResponse
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.view.contract.AttachmentContainerView
import ak.im.ui.view.contract.WorkflowDetailView
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presenter.impl.AttachDownloadPresenterImpl
import app.presenter.impl.WorkflowPresenter
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One approval: status, proposer, fields, CC and files (a tap downloads one, another opens it; a
 * signed doc approval's PDF opens in the PDF preview to sign). The proposer may expedite it, the
 * approver agree, reject or forward it.
 */
class ApprovalDetailsActivity : SwipeBackActivity(), WorkflowDetailView, AttachmentContainerView {
    /**
     * Empty when the intent has no workflow_id; the presenter is still asked to load it.
     */
    var approvalId = ""
    /**
     * Replaced with a new handler every time attachments arrive.
     */
    var transmissionHandler: AttachDownloadPresenterImpl? = null
    /**
     * Built in onCreate before any callback can use it, and destroyed in onDestroy.
     */
    private lateinit var presenter: WorkflowPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_details)
        findViewById<TextView>(R.id.tv_title).setText(R.string.approval_details)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(ApprovalCloseClickListener(this))
        approvalId = intent.getStringExtra("workflow_id") ?: ""
        presenter = WorkflowPresenter(this)
        findViewById<View>(R.id.btn_expedite).setOnClickListener {
            iBaseActivity.showPGDialog(null, getString(R.string.please_wait), true)
            // Expediting goes straight to the presenter, and its outcome reaches
            // ApprovalDismissConsumer or ApprovalErrorConsumer.
            presenter.expedite().subscribe(ApprovalDismissConsumer(this), ApprovalErrorConsumer(this))
        }
        findViewById<View>(R.id.btn_agree).setOnClickListener { opinion("accept") }
        findViewById<View>(R.id.btn_reject).setOnClickListener { opinion("reject") }
        findViewById<View>(R.id.btn_forward).setOnClickListener { opinion("forward") }
        initWorkflow(approvalId)
    }

    private fun opinion(op: String) {
        // All three actions share request code 1, so any of them reloads the page, but only on
        // RESULT_OK.
        startActivityForResult(Intent(this, ApprovalOpinionActivity::class.java).putExtra("workflow_id", approvalId).putExtra("operate", op), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) initWorkflow(approvalId)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun getWorkFlowId() = approvalId

    /**
     * The "type" extra is the workflow definition id; handleAttach uses it to look up the base
     * workflow.
     */
    override fun getType() = intent.getStringExtra("type") ?: ""

    override fun initWorkflow(workId: String) {
        // Clears earlier field rows and hides both sections so a reload does not stack rows; the
        // presenter's callbacks rebuild them.
        findViewById<LinearLayout>(R.id.approval_items).removeAllViews()
        findViewById<View>(R.id.proposer_layout).visibility = View.GONE
        findViewById<View>(R.id.approval_layout).visibility = View.GONE
        presenter.loadWorkflow(workId)
    }

    override fun setStatusText(status: String) {
        findViewById<TextView>(R.id.approval_status).text = status
    }

    override fun closePage() = finish()

    override fun showExpediteError(msg: String) = iBaseActivity.showToast(msg)

    override fun showNotifySuccess() = iBaseActivity.showToast(R.string.approval_expedite_done)

    override fun showCC(it: WorkflowResponse.ApprovalCustomItem<*>) {
        // The CC value must be a list, since the cast throws on anything else; its entries are
        // joined with ", ", so [a, b] becomes "a, b".
        addItem(it.name, (it.value as List<*>).joinToString(", "))
    }

    override fun showStatusImage(icon: Int) {
        findViewById<ImageView>(R.id.approval_status_img).setImageResource(icon)
    }

    override fun showProposerLayout() {
        findViewById<View>(R.id.proposer_layout).visibility = View.VISIBLE
    }

    override fun showApprovalLayout() {
        findViewById<View>(R.id.approval_layout).visibility = View.VISIBLE
    }

    override fun showCustomView(it: WorkflowResponse.ApprovalCustomItem<*>) = addItem(it.name, it.value.toString())

    private fun addItem(name: String, value: String) {
        // Inflated with the container as parent for its layout params but not attached, then added
        // explicitly.
        val row = layoutInflater.inflate(R.layout.item_approval_field, findViewById(R.id.approval_items), false)
        row.findViewById<TextView>(R.id.field_name).text = name
        row.findViewById<TextView>(R.id.field_value).text = value
        findViewById<LinearLayout>(R.id.approval_items).addView(row)
    }

    override fun handleAttach(name: String, icon: List<LinkedTreeMap<String, Any>>?) {
        val beans = ArrayList<ApprovalAttachmentBean>()
        // A null attachment list yields no beans, but the handler is still built and the empty
        // list still goes through the mapper.
        for (map in icon ?: emptyList()) {
            val bean = ApprovalAttachmentBean()
            // fileName and dirName must be present as strings, because the casts throw otherwise;
            // only url may be missing.
            bean.fileName = map["fileName"] as String
            bean.url = map["url"] as String?
            bean.dirName = map["dirName"] as String
            beans.add(bean)
        }
        val workflow = WorkflowManager.ApprovalLoader.getInstance().getBaseWorkflowById(getType())
        // The download presenter gets mode 3 for a signed doc approval and 2 otherwise; an unknown
        // workflow type counts as otherwise.
        val handler = AttachDownloadPresenterImpl(this, iBaseActivity, if (workflow != null && workflow.isDocApprovalAndSignature) 3 else 2)
        handler.configDocApprovalAndSignatureHandler(iBaseActivity.handler)
        transmissionHandler = handler
        // ApprovalAttachmentMapper runs on an IO thread, and ApprovalBeansObserver receives its
        // result on the main thread.
        Observable.just(beans).map(ApprovalAttachmentMapper(this))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ApprovalBeansObserver(this))
    }

    override fun showEmptyView() {
        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
    }

    override fun inflateRecyclerView(adapter: RecyclerView.Adapter<*>) {
        // Each adapter gets a fresh vertical LinearLayoutManager.
        val list = findViewById<RecyclerView>(R.id.attach_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }
}
