/*
 * Reuses the user list layout, with its confirm button hidden, to list notices. Each resume
 * reloads them from GroupManager on an io thread and rebuilds the adapter on the main thread.
 * notices keeps the rows in display order, so a tapped position gives the id passed to
 * NotificationDetailsActivity.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.GroupManager
import ak.im.utils.Logger
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The notices the server sent the user (opened from the notifications' conversation): each row opens
 * its details.
 */
class NotificationListActivity : SwipeBackActivity() {
    /**
     * Cleared and refilled on each resume, never replaced, so the click listener always reads the
     * current rows.
     */
    private val notices = ArrayList<Akeychat.MucNotice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)
        findViewById<TextView>(R.id.tv_title).setText(R.string.user_notify)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_confirm).visibility = android.view.View.GONE
        findViewById<ListView>(R.id.user_list).setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, NotificationDetailsActivity::class.java).putExtra("notice_id", notices[position].id))
        }
    }

    override fun onResume() {
        super.onResume()
        Observable.fromCallable { GroupManager.getInstance().queryNotices() }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                notices.clear()
                // Rejected notices are left out, so a rejected notice disappears on return; for
                // example, three notices with one rejected show two rows.
                notices.addAll(list.filter { it.status != "rejected" })
                findViewById<ListView>(R.id.user_list).adapter = ArrayAdapter(this, R.layout.string_list_item, R.id.item_text,
                    notices.map { getString(R.string.x_invites_you_into_y, it.inviter, it.subject) + " · " + it.status })
            }, { e -> Logger.w("NotificationListActivity", "notices not read:$e") })
    }
}
