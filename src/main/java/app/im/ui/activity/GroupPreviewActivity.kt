/*
 * Shows a group the user has not joined, fetched once from the server off the main thread, and
 * offers to join it.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.Group
import ak.im.sdk.manager.GroupManager
import ak.im.utils.ChatUtils
import android.os.Bundle
import android.util.SparseArray
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The preview of a group the user is not in ("aim_group", its simple name): its name and notice as the
 * server gives them, and Join (ChatUtils.openOrJoinGroup: its chat opens once the server lets the user in).
 */
class GroupPreviewActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_preview)
        // The extra is required: without it the screen throws here.
        val simpleName = intent.getStringExtra("aim_group")!!
        val title = findViewById<TextView>(R.id.tv_title)
        // The simple name stands as the title until the server's nickname arrives.
        title.text = simpleName
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_join).setOnClickListener { ChatUtils.openOrJoinGroup(simpleName, false) }
        // The callable may not return null, so a missing answer becomes the server-unavailable
        // text. The result is therefore either a SparseArray of groups keyed by the simple name's
        // hashCode, or a message string.
        Observable.fromCallable { GroupManager.getInstance().queryStrangeGroupFromServer(simpleName) ?: getString(R.string.message_server_unavailable) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose<Any>())
            .subscribe { result ->
                val group = (result as? SparseArray<*>)?.get(simpleName.hashCode()) as Group?
                if (group == null) {
                    // A string result is shown as the error, and a SparseArray without this group
                    // gives not_find_group.
                    getIBaseActivity().showToast(result as? String ?: getString(R.string.not_find_group))
                } else {
                    title.text = group.nickName
                    findViewById<TextView>(R.id.tv_group_notice).text = group.news
                }
            }
    }
}
