/*
 * Loads the notice's message from MessageManager using the notice_id extra. On an io thread it
 * also reads the server's notice list, then shows the matching notice's group and status on the
 * main thread. The accept, reject and close buttons get listener objects built around this
 * activity. callback is assigned in onCreate, so it is set before any click can arrive. answer
 * sends the reply off the main thread and closes the screen only on success.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import ak.im.utils.Logger
import android.os.Bundle
import android.widget.TextView
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * One notice ("notice_id", the id of its message): accept joins the group, reject drops the notice,
 * close leaves it; the group's name opens the group.
 */
class NotificationDetailsActivity : SwipeBackActivity() {
    /** What the notice's buttons do with its message. */
    interface Callback {
        fun accept(message: ChatMessage)
        fun reject(message: ChatMessage)
    }

    /**
     * Null when no message has the notice_id; the content field then shows empty.
     */
    var message: ChatMessage? = null
    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        message = MessageManager.getInstance().getOneMessageByUniqueId(intent.getStringExtra("notice_id"))
        findViewById<TextView>(R.id.notice_content).text = message?.content
        findViewById<TextView>(R.id.btn_accept).setOnClickListener(NotificationAcceptListener(this))
        findViewById<TextView>(R.id.btn_reject).setOnClickListener(NotificationRejectListener(this))
        findViewById<TextView>(R.id.btn_close).setOnClickListener(NotificationCloseClickListener(this))
        // Both methods go through answer and differ only in the accept flag.
        callback = object : Callback {
            override fun accept(message: ChatMessage) = answer(message, true)
            override fun reject(message: ChatMessage) = answer(message, false)
        }
        // first throws when no notice has the id. The error handler then only logs, and the group
        // and status fields stay as the layout left them.
        Observable.fromCallable { GroupManager.getInstance().queryNotices().first { it.id == intent.getStringExtra("notice_id") } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ notice -> show(notice) }, { e -> Logger.w("NotificationDetails", "notice not read:$e") })
    }

    private fun show(notice: Akeychat.MucNotice) {
        // The group carries only the room and, as its nick name, the notice's subject.
        val group = Group(notice.room)
        group.nickName = notice.subject
        val groupText = findViewById<TextView>(R.id.notice_group)
        groupText.text = notice.subject
        groupText.setOnClickListener(NotificationGroupClickListener(this, group))
        findViewById<TextView>(R.id.notice_status).text = notice.status
    }

    private fun answer(message: ChatMessage, accept: Boolean) {
        // Only a result of exactly "success" closes the screen. Any other string is shown as a
        // toast, and an error shows the server-unavailable message.
        Observable.fromCallable { GroupManager.getInstance().answerNotice(message.uniqueId, accept) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if ("success" == result) finish() else getIBaseActivity().showToast(result)
            }, { getIBaseActivity().showToast(R.string.message_server_unavailable) })
    }
}
