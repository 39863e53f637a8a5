/*
 * Approval notice screen with its own presenter and adapter. onCreate builds the list, registers a
 * receiver for REQUEST_REFRESH_MSG that redisplays stored notices, and asks the presenter to load
 * the pending approvals. Every load, whether from onCreate, pull-down or reload, ends by stopping
 * the spinner and redisplaying the notices. Redisplaying marks the notices' conversations as read
 * and replaces the adapter's list. getLongClickOperationOptions remembers which message its menu
 * is for, so a later delete can act on it.
 */
package app.im.ui.activity

import ak.im.BroadcastActions
import ak.im.R
import ak.im.module.ChatMessage
import ak.im.module.IMMessage
import ak.im.module.MenuItem
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.WorkflowManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The notices of the server's approval account, newest first; those whose approval still waits
 * for the user offer agree and reject. Pulling down or reload fetches the waiting ones again.
 */
class ApprovalNotificationActivity : SwipeBackActivity() {
    /**
     * Set in onCreate and null before it, hence the safe calls throughout.
     */
    var presenter: ApprovalNoticePresenter? = null
    var mAdapter: ApprovalNoticeAdapter? = null
    /**
     * Message whose menu was built last; deleteLongClickedMessage does nothing while it is null.
     */
    private var longClicked: ChatMessage? = null
    private val receiver = object : BroadcastReceiver() {
        // Any refresh broadcast redisplays stored notices without fetching the pending approvals
        // again.
        override fun onReceive(context: Context, intent: Intent) {
            presenter?.showNotices()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_notification)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_approval_notice)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(ApprovalFinishListener(this))
        val reload = findViewById<TextView>(R.id.tv_title_right)
        reload.visibility = View.VISIBLE
        reload.setText(R.string.approval_reload)
        reload.setOnClickListener(ApprovalReloadClickListener(this))
        findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setOnRefreshListener(ApprovalRefreshListener(this))
        val list = findViewById<RecyclerView>(R.id.approval_list)
        list.layoutManager = LinearLayoutManager(this)
        mAdapter = ApprovalNoticeAdapter(this)
        list.adapter = mAdapter
        presenter = ApprovalNoticePresenter(this)
        // The receiver lives from here until the unregister in onDestroy.
        registerReceiver(receiver, IntentFilter(BroadcastActions.REQUEST_REFRESH_MSG))
        // The first load starts after mAdapter exists, since the result is written into it.
        presenter?.loadApprovals()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    fun toApprovalDetailsActivity(info: IMMessage.ApprovalNoticeInfo<*>?) {
        // A row without approval info opens nothing.
        if (info == null) return
        startActivity(Intent(this, ApprovalDetailsActivity::class.java).putExtra("workflow_id", info.workflowid)
                .putExtra("type", info.workflowdefineid))
    }

    /** The opinion screen for the approval the view's tag names, to accept or reject it. */
    fun operateApproval(v: View, op: String) {
        // Expects the tag to be an ApprovalNoticeInfo, as onBindViewHolder sets on the agree and
        // reject buttons; any other tag makes the cast throw.
        val info = v.tag as IMMessage.ApprovalNoticeInfo<*>
        startActivity(Intent(this, ApprovalOpinionActivity::class.java).putExtra("workflow_id", info.workflowid).putExtra("operate", op))
    }

    fun getLongClickOperationOptions(message: ChatMessage): Observable<ArrayList<MenuItem>> {
        longClicked = message
        return Observable.create(ApprovalTypeSource<Any>(this, SparseArray()))
    }

    /** Deletes the long-pressed notice here. */
    fun deleteLongClickedMessage() {
        val message = longClicked ?: return
        // The local delete runs on an IO thread, and its boolean becomes "success" or "failed" for
        // DeleteResultSubscriber, which also gets the message id.
        Observable.fromCallable { if (MessageManager.getInstance().deleteMessageLocal(message.uniqueId)) "success" else "failed" }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteResultSubscriber(this, message.uniqueId))
    }

    companion object {
        const val TAG = "ApprovalNotificationActivity"
    }
}

/**
 * Fetches which approvals wait for the user, and shows the stored notices.
 */
class ApprovalNoticePresenter(private val activity: ApprovalNotificationActivity) {
    fun loadApprovals() {
        // Runs on an IO thread; its return value is ignored, and only the load's end matters.
        Observable.fromCallable { WorkflowManager.ApprovalLoader.getInstance().loadPending() }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded() }, { e ->
                    activity.iBaseActivity.showToast(e.message)
                    // A failed load still stops the spinner and shows the stored notices, after a
                    // toast with the error message.
                    loaded()
                })
    }

    private fun loaded() {
        // Stops the pull-down spinner whatever started the load.
        activity.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout).setRefreshing(false)
        showNotices()
    }

    fun showNotices() {
        Observable.fromCallable {
            val notices = MessageManager.getInstance().approvalNotices
            // Each conversation is marked read once, so ten notices from two conversations give
            // two calls.
            notices.map { it.with }.distinct().forEach { MessageManager.getInstance().setAllReadByWith(it) }
            // Reading and marking both happen on the IO thread; only setNotices runs on the main
            // thread.
            notices
        }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { activity.mAdapter?.setNotices(it) }
    }
}

/**
 * The notices: a tap opens the approval, a long press the menu; agree and reject while it waits.
 */
class ApprovalNoticeAdapter(private val activity: ApprovalNotificationActivity) : RecyclerView.Adapter<ApprovalNoticeAdapter.Holder>() {
    /**
     * The adapter's own copy; setNotices replaces its content rather than keeping the caller's
     * list.
     */
    private val notices = ArrayList<ChatMessage>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setNotices(list: List<ChatMessage>) {
        notices.clear()
        notices.addAll(list)
        notifyDataSetChanged()
    }

    fun deleteItemById(id: String) {
        // Only the first notice with that uniqueId is removed; an id not in the list is ignored.
        val index = notices.indexOfFirst { it.uniqueId == id }
        if (index >= 0) {
            notices.removeAt(index)
            // Only the removed position is notified, not the whole list.
            notifyItemRemoved(index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(R.layout.item_approval_notice, parent, false))

    override fun getItemCount() = notices.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = notices[position]
        val info = message.approvalNoticeInfo
        val content = holder.itemView.findViewById<TextView>(R.id.approval_content)
        content.text = message.content
        // The content view carries the whole message as its tag, while the buttons carry only its
        // approval info.
        content.tag = message
        content.setOnClickListener(ApprovalDetailClickListener(activity))
        content.setOnLongClickListener(ApprovalLongClickListener(activity))
        // The timestamp must be a numeric string and is read as epoch milliseconds; each bind
        // makes a new formatter.
        holder.itemView.findViewById<TextView>(R.id.approval_time).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(message.timestamp.toLong()))
        // The buttons show only while the loader reports the workflow as pending; a notice without
        // approval info never shows them.
        val pending = info != null && WorkflowManager.ApprovalLoader.getInstance().isPending(info.workflowid)
        holder.itemView.findViewById<View>(R.id.approval_ops).visibility = if (pending) View.VISIBLE else View.GONE
        val agree = holder.itemView.findViewById<View>(R.id.btn_agree)
        // Tags and listeners are set on every bind, even when the buttons are hidden, so a
        // recycled row never keeps another row's info.
        agree.tag = info
        agree.setOnClickListener(ApprovalAcceptClickListener(activity))
        val reject = holder.itemView.findViewById<View>(R.id.btn_reject)
        reject.tag = info
        reject.setOnClickListener(ApprovalRejectClickListener(activity))
    }
}
