/*
 * Shows a one-to-one, bot or channel chat. onCreate reads the chat type and target from the
 * intent, wires the input buttons and hands loading and sending to ChatPresenterImpl. The
 * presenter calls back through addData, refreshData, deleteMessage and notifyDataChanged to fill
 * the messages list behind MessageAdapter. Messages handed in by another screen are sent once, on
 * first creation only, and a REQUEST_REFRESH_MSG broadcast reloads the list while the activity
 * lives. ChatMenuController calls back into the public helpers, and the selected and multiSelect
 * state drives both the row checkboxes and the forward bar.
 */
package app.im.ui.activity

import ak.contract.MiyunClassifyContract
import ak.im.BroadcastActions
import ak.im.R
import ak.im.module.ChatMessage
import ak.im.modules.mimotalk.MimoTalkSender
import ak.im.sdk.manager.BotManager
import ak.im.sdk.manager.ChannelManager
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.MessageManager
import ak.im.utils.ChatUtils
import ak.im.utils.FileUtils
import ak.im.ui.view.contract.ChatMessageListView
import ak.application.AKApplication
import ak.im.module.IMMessage
import ak.network.FileDownloader
import ak.rx.BaseObserver
import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat
import java.io.File
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.presenter.impl.ChatPresenterImpl
import app.presenter.impl.MiyunClassifyPresenter
import ak.im.module.ClassifyItem
import ak.im.ui.view.contract.MiyunClassifyView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The chat with one person ("aim_user"): the stored messages, newest at the bottom, the text input,
 * and each message's long-press menu (ChatMenuController).
 */
open class ChatActivity : BaseChatActivity(), ChatMessageListView {
    /**
     * Read from the intent before aim() and chatTitle() run, since both branch on it; "bot" and
     * "channel" change how the JID and title are found, and every other value is treated as a
     * person.
     */
    @JvmField
    var chatType = "single"
    @JvmField
    var transmitMessage: ChatMessage? = null
    @JvmField
    var miyunPresenter: MiyunClassifyContract? = null
    @JvmField
    var chatPresenter: ChatPresenterImpl? = null
    /**
     * The target JID, fixed in onCreate; sends, lookups and local deletes are all keyed by it.
     */
    private var with = ""
    private val messages = ArrayList<ChatMessage>()
    /**
     * The uniqueIds of the messages ticked in multi-select; as a set, ticking twice keeps one
     * entry, and its size is the count shown in the bar.
     */
    private val selected = LinkedHashSet<String>()
    private var multiSelect = false
    private val adapter = MessageAdapter()
    /**
     * Any REQUEST_REFRESH_MSG broadcast reloads the whole list through the presenter; it is
     * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            chatPresenter?.loadMessages()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // A missing extra keeps the "single" default.
        chatType = intent.getStringExtra("message.prop.chattype") ?: chatType
        // Must come after the chatType read, because aim() turns a bot or channel name into its
        // JID according to the type.
        with = aim()
        findViewById<TextView>(R.id.tv_title).text = chatTitle()
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        // Only bot and channel titles open a profile; a person's title does nothing when tapped.
        if ("bot" == chatType || "channel" == chatType) findViewById<TextView>(R.id.tv_title).setOnClickListener {
            if ("bot" == chatType) ChatUtils.startBotInfoActivity(this, with) else ChatUtils.startChannelInfoActivity(this, with)
        }
        findViewById<ListView>(R.id.message_list).adapter = adapter
        // Created before sendHanded and loadMessages below, which both dereference chatPresenter
        // with !!.
        chatPresenter = ChatPresenterImpl(this, with, chatType)
        miyunPresenter = MiyunClassifyPresenter(CloudFolderChooser())
        findViewById<View>(R.id.btn_send).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_sendmessage)
            // The input is cleared only when sendText reports success, so rejected text stays for
            // editing.
            if (chatPresenter!!.sendText(input.text.toString())) {
                input.setText("")
            }
        }
        findViewById<View>(R.id.btn_picture).setOnClickListener { ChatUtils.startSelectImageActivity(getIBaseActivity(), null) }
        findViewById<View>(R.id.btn_file).setOnClickListener { ChatUtils.handleFileSendAction(getIBaseActivity(), with) }
        findViewById<View>(R.id.btn_video).setOnClickListener { ChatUtils.startVideoRecord(getIBaseActivity()) }
        // Forwards the ticked messages in list order rather than tick order, because it filters
        // messages by the set; the chat picked next sends them from sendHanded, which empties the
        // shared list.
        findViewById<View>(R.id.btn_multi_forward).setOnClickListener {
            MessageManager.transmitMessages.clear()
            MessageManager.transmitMessages.addAll(messages.filter { selected.contains(it.uniqueId) })
            ChatUtils.toRecentChatListForTransmit(getIBaseActivity())
        }
        // Skipped when the activity is recreated with saved state, so a handed message or topic is
        // not sent or filled in a second time.
        if (savedInstanceState == null) sendHanded()
        registerReceiver(receiver, IntentFilter(BroadcastActions.REQUEST_REFRESH_MSG))
        chatPresenter!!.loadMessages()
    }

    /**
     * What ChatUtils.startChatActivity hands the chat: a message to forward here ("message.im.key"), the
     * messages a multi-select forwards (purpose transmit_msgs), a topic to write on.
     */
    private fun sendHanded() {
        (intent.getSerializableExtra("message.im.key") as? ChatMessage)?.let {
            chatPresenter!!.send(MessageManager.generateOneCopyMessage(it, with, chatType))
        }
        // Only a purpose extra equal to this fixed value sends the shared transmit list, each
        // message copied with this chat's JID and type; clearing it afterwards keeps it from being
        // sent again.
        if ("dHJhbnNtaXRfbXNncw==" == intent.getStringExtra("purpose")) {
            MessageManager.transmitMessages.forEach { chatPresenter!!.send(MessageManager.generateOneCopyMessage(it, with, chatType)) }
            MessageManager.transmitMessages.clear()
        }
        // A topic only prefills the input; nothing goes out until send is tapped.
        intent.getStringExtra("topic")?.let { findViewById<EditText>(R.id.et_sendmessage).setText(it) }
    }

    /** The pictures picked (17), the file (13) or the video recorded (14) are sent, each once its size is judged. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an empty result does nothing.
        if (resultCode != RESULT_OK || data == null) return
        // Code 17 gives a list of picked image paths; 13 and 14 give one content Uri turned into a
        // path, so the loop below runs once for them.
        val paths = when (requestCode) {
            17 -> data.getStringArrayListExtra("image_paths") ?: return
            13, 14 -> listOf(data.data?.let { FileUtils.getPath(this, it) })
            else -> return
        }
        for (path in paths) {
            // A non-zero result is a size problem that handleJudgeFileSizeResult reports instead
            // of sending; only zero lets the file go out.
            val size = ChatUtils.judgeFileSize(path)
            if (size != 0) {
                ChatUtils.handleJudgeFileSizeResult(getIBaseActivity(), size)
            } else if (requestCode == 17) {
                chatPresenter!!.send(MessageManager.generateOneImageMessage(path, with, chatType, null, destroy, 0, "", null))
            } else if (requestCode == 14) {
                chatPresenter!!.send(MessageManager.generateOneVideoMessage(path, with, chatType))
            } else {
                // Reached only for code 13, since 17 and 14 are taken above; destroy is passed as
                // it stands, as for images.
                chatPresenter!!.send(MessageManager.getInstance().generateOneFileMessage(path, with, chatType, destroy, null, "", false, false))
            }
        }
    }

    /** The peer's JID; a bot's or a channel's from its name. */
    protected open fun aim(): String = (intent.getStringExtra("aim_user") ?: "").let {
        // Example: type "bot" with extra "helper" gives ChatUtils.getBotJid("helper"); for a
        // person the extra already is the JID and passes through, and a missing extra becomes "".
        when (chatType) { "bot" -> ChatUtils.getBotJid(it); "channel" -> ChatUtils.getChannelJid(it); else -> it }
    }

    /**
     * Looks the name up by the part before "@", so "alice@host" is looked up as "alice"; when no
     * record or no name is found, the full JID is the title.
     */
    protected open fun chatTitle(): String = when (chatType) {
        "bot" -> BotManager.getSingleton().getBotByName(with.split("@")[0])?.nickName
        "channel" -> ChannelManager.getSingleton().getChannelByName(with.split("@")[0])?.nickName
        else -> ContactManager.getInstance().getUserInfoByName(with.split("@")[0])?.displayName
    } ?: with

    override fun onResume() {
        super.onResume()
        // Marks this JID as the chat on screen while visible; onPause clears it again before the
        // parent's pause runs.
        AKApplication.setsCurrentChatUser(with)
    }

    override fun onPause() {
        AKApplication.setsCurrentChatUser(null)
        super.onPause()
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    fun getWith(): String = with

    fun showPGDialog(title: String?, message: String) = getIBaseActivity().showPGDialog(title, message)

    fun quoteMessage(message: ChatMessage, name: String) {
        val input = findViewById<EditText>(R.id.et_sendmessage)
        // Replaces whatever was typed with the quote template filled with the sender's name and
        // the message text, then moves the cursor to the end so typing continues after the quote.
        input.setText(getString(R.string.quote_x, name, message.content))
        input.setSelection(input.text.length)
    }

    /**
     * The clip carries only the text, with no label.
     */
    fun copyText(text: String?) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
        getIBaseActivity().showToast(R.string.copied)
    }

    /**
     * Turns multi-select on with the long-pressed message already ticked, then shows the bar and
     * the checkboxes.
     */
    fun startMultiSelect(message: ChatMessage) {
        multiSelect = true
        selected.add(message.uniqueId)
        showSelection()
    }

    /**
     * The forward button shows and hides together with the count bar; notifyDataSetChanged makes
     * every row show or hide its checkbox.
     */
    private fun showSelection() {
        val bar = findViewById<TextView>(R.id.tv_multi_select)
        bar.visibility = if (multiSelect) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_multi_forward).visibility = bar.visibility
        bar.text = getString(R.string.selected_x, selected.size)
        adapter.notifyDataSetChanged()
    }

    /**
     * While selecting, back only leaves multi-select and drops all ticks; a second back leaves the
     * chat.
     */
    override fun onBackPressed() {
        if (multiSelect) {
            multiSelect = false
            selected.clear()
            showSelection()
        } else {
            super.onBackPressed()
        }
    }

    fun prepareCollect(message: ChatMessage) {
        getIBaseActivity().showToast(R.string.collected)
    }

    /** The image's file here, where a QR code may be read; null when it has none. */
    fun getQRCodeImageUrl(message: ChatMessage): String? =
        if ("image" == message.type) message.attachment?.srcUri else null

    fun handleMimoMessage(message: ChatMessage) {
        if (!MimoTalkSender.obtainInstance().checkIsConnectedToSatelliteDevice()) {
            getIBaseActivity().showToast(R.string.satellite_not_connect_hint)
        }
    }

    /** A location message's content is its place; it opens in a map. */
    fun handleLbsMessage(message: ChatMessage) {
        // Uses the geo URI form: the 0,0 point with q asks the map app to search the encoded place
        // text.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(message.content))))
    }

    override fun addData(list: List<ChatMessage>?): List<ChatMessage>? {
        // A null list returns the current messages without a redraw.
        messages.addAll(list ?: return messages)
        notifyDataChanged()
        return messages
    }

    override fun refreshData(list: List<ChatMessage>?): List<ChatMessage>? {
        // Replaces rather than appends: the old list is emptied before addData adds the new one.
        messages.clear()
        return addData(list)
    }

    override fun deleteMessage(message: ChatMessage) {
        // Removes the stored copy first, then every in-memory message with the same uniqueId, then
        // redraws.
        MessageManager.getInstance().deleteMessagesLocal(with, listOf(message.uniqueId))
        messages.removeAll { it.uniqueId == message.uniqueId }
        notifyDataChanged()
    }

    override fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
        val list = findViewById<ListView>(R.id.message_list)
        // Every change scrolls to the last row, so new or reloaded messages land at the bottom.
        list.setSelection(messages.size - 1)
    }

    /** The message menu's cloud drive (op 13): the folders to keep the message's file in. */
    private inner class CloudFolderChooser : MiyunClassifyView {
        override fun refreshListView(list: ArrayList<ClassifyItem>) {
            // The folder list is shown only while the presenter holds a message to save; otherwise
            // the result is ignored.
            val message = (miyunPresenter as MiyunClassifyPresenter).messageToSave ?: return
            android.app.AlertDialog.Builder(this@ChatActivity).setTitle(R.string.menu_cloud_drive)
                .setItems(list.map { it.name }.toTypedArray()) { _, which -> saveToCloud(message, list[which]) }.show()
        }

        override fun refreshMiyunCapacity(capacity: Map.Entry<Long, Long>) {}
        override fun refreshNameCheckTips(show: Boolean, tip: String?) {}
        override fun getIBase(): IBaseActivity = getIBaseActivity()
    }

    private fun saveToCloud(message: ChatMessage, folder: ClassifyItem) {
        // The save runs on an IO thread and its result comes back on the main thread, tied to the
        // activity's lifetime by bindAutoDispose; a failure shows an AKStrException's des or else
        // the error's text.
        Observable.fromCallable { MessageManager.getInstance().saveCloudFile(message, folder.directoryId) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose())
            .subscribe({ getIBaseActivity().showToast(getString(R.string.miyun_saved_x, folder.name)) },
                { getIBaseActivity().showToast((it as? ak.im.module.AKStrException)?.des ?: it.toString()) })
    }

    /** A tap on a message opens it by its kind; a file or video not yet here is downloaded first. */
    private fun openMessage(m: ChatMessage) {
        // For kinds without a file, a webpage's content is JSON with webUrl and webTitle, and a
        // card's content is parsed as CardInfo. Anything else opens the first http or https run of
        // non-space characters in its text: through the browser handler when it has an ak-data
        // parameter, else in the web view. No link means nothing happens.
        val att = m.attachment
        // Order matters: burn-after-read is checked first, but a burn video whose file is absent
        // falls past it to the download branch, and present files and videos fall past the
        // download branch to their open branches.
        when {
            "burn_after_read" == m.destroy && ("video" != m.type || FileUtils.isFileExist(att.srcUri)) -> ChatUtils.openBurnMessage(this, m)
            "image" == m.type -> if (FileUtils.isFileExist(att.srcUri)) ChatUtils.startImageActivityOpenFile(this, att.srcUri)
                else ChatUtils.startImageActivityOpenHttp(this, FileUtils.getDownloadUrlByKey(att.key))
            "video" == m.type && FileUtils.isFileExist(att.srcUri) -> ChatUtils.startVideoPreviewActivity(this, m)
            ("file" == m.type || "video" == m.type) && !FileUtils.isFileExist(att.srcUri) -> FileDownloader(FileUtils.getDownloadUrlByKey(att.key), null)
                .startDownloadFile(File(att.srcUri), object : BaseObserver<Any>() {
                    // After a download the attachment and message are marked "download" and
                    // stored, and openMessage runs again; the file now exists, so that call
                    // reaches an open branch instead of downloading again.
                    override fun onNext(t: Any) {
                        att.fileStatus = "download"
                        m.status = "download"
                        MessageManager.getInstance().updateIMMessage(m)
                        openMessage(m)
                    }
                })
            "file" == m.type && m.content.endsWith(".zip") -> ChatUtils.startFolderPreviewActivity(getIBaseActivity(), m.uniqueId, att.srcUri)
            "file" == m.type -> ChatUtils.openFile(this, att.srcUri, m, null)
            "articles" == m.type -> ChatUtils.startArticleViewActivity(m.articlesInfo?.firstOrNull(), this)
            "webpage" == m.type -> JSON.parseObject(m.content).let { ChatUtils.startShareWebViewActivity(
                Akeychat.AKWebShare.newBuilder().setUrl(it.getString("webUrl")).setTitle(it.getString("webTitle")).build(), this) }
            "muc_review" == m.type -> (this as? GroupChatActivity)?.openReview(m)
            "card" == m.type -> ChatUtils.recogniseCardInfo(JSON.parseObject(m.content, IMMessage.CardInfo::class.java), getIBaseActivity())
                .`as`(bindAutoDispose()).subscribe(ChatUtils.generateUGCHandleSubscriber(getIBaseActivity(), this, false, null))
            else -> Regex("https?://\\S+").find(m.content ?: "")?.value?.let { url ->
                if (Uri.parse(url).getQueryParameter("ak-data") != null) ChatUtils.handleBrowserOpenEvent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), false, this)
                else ChatUtils.startZMWebActivity(url, this, chatTitle(), chatType)
            }
        }
    }

    private inner class MessageAdapter : BaseAdapter() {
        override fun getCount() = messages.size
        override fun getItem(position: Int) = messages[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: layoutInflater.inflate(R.layout.item_chat_message, parent, false)
            val message = messages[position]
            // The sender's name comes from the contact record for the part before "@"; failing
            // that, the peer's messages show the chat title and others show their raw from value.
            val sender = ContactManager.getInstance().getUserInfoByName(message.from?.split("@")?.get(0))
            row.findViewById<TextView>(R.id.tv_msg_from).text = sender?.displayName ?: if (message.from == with) chatTitle() else message.from
            val content = row.findViewById<TextView>(R.id.tv_msg_content)
            content.text = message.content
            content.tag = message
            content.setOnClickListener { openMessage(message) }
            row.findViewById<View>(R.id.tv_msg_from).setOnClickListener {
                // In a group message the profile opens with the group context (1 and this chat's
                // JID); otherwise it opens plain.
                if ("group" == message.chatType) ChatUtils.startUserInfoActivity(this@ChatActivity, message.from, 1, with)
                else ChatUtils.startUserInfoActivity(this@ChatActivity, message.from)
            }
            // Each long-press builds a new ChatMenuController, which works out the menu off the
            // main thread; returning true consumes the press so no click follows.
            content.setOnLongClickListener { view ->
                ChatMenuController(this@ChatActivity).showMenu(message, view)
                true
            }
            val check = row.findViewById<CheckBox>(R.id.cb_select)
            check.visibility = if (multiSelect) View.VISIBLE else View.GONE
            // Clearing the listener first stops a recycled row's old listener, bound to another
            // message, from changing selected when the box is set for this message.
            check.setOnCheckedChangeListener(null)
            check.isChecked = selected.contains(message.uniqueId)
            check.setOnCheckedChangeListener { _, checked ->
                if (checked) selected.add(message.uniqueId) else selected.remove(message.uniqueId)
                // Only the count text is updated; the row needs no redraw because the box already
                // shows its own state.
                findViewById<TextView>(R.id.tv_multi_select).text = getString(R.string.selected_x, selected.size)
            }
            return row
        }
    }
}
