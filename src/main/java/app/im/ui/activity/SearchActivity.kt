/*
 * A user search screen. The typed key (trimmed) or the EXTRA_SEARCH_HINT extra given at start is
 * sent to ContactManager.queryUsersFromServer on the IO scheduler while a progress dialog shows.
 * The returned users are kept in found and listed by display name and account id. Tapping a row
 * opens that user's profile through ChatUtils, using the row's index into found.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import ak.im.utils.ChatUtils
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Looks people up on the server (search_type user_search) by account id, phone or user name;
 * EXTRA_SEARCH_HINT is searched at once. A found one opens his profile.
 */
class SearchActivity : SwipeBackActivity() {
    /**
     * Holds the latest result in the same order as the list rows, so a row position indexes it
     * directly. It stays empty until a search succeeds.
     */
    private var found: List<User> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val input = findViewById<EditText>(R.id.search_input)
        val list = findViewById<ListView>(R.id.search_list)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_search).setOnClickListener { search(input.text.toString().trim(), list) }
        list.setOnItemClickListener { _, _, position, _ -> ChatUtils.startUserInfoActivity(this, found[position].jid) }
        val hint = intent.getStringExtra("EXTRA_SEARCH_HINT")
        if (!hint.isNullOrEmpty()) {
            input.setText(hint)
            search(hint, list)
        }
    }

    private fun search(key: String, list: ListView) {
        // An empty key starts neither the query nor the progress dialog.
        if (key.isEmpty()) return
        iBaseActivity.showPGDialog(R.string.querying_pls_wait)
        Observable.fromCallable { ContactManager.getInstance().queryUsersFromServer(listOf(key)) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<List<User>>())
            .subscribe({ users ->
                iBaseActivity.dismissPGDialog()
                found = users
                // Each row is the display name, two spaces, then the account id. When the id is
                // null, only the name and the spaces show.
                list.adapter = ArrayAdapter(this, R.layout.string_list_item, R.id.item_text,
                    users.map { it.displayName + "  " + (it.akeyId ?: "") })
                // An empty result replaces the list with an empty one and shows an alert whose
                // button only closes it.
                if (users.isEmpty()) {
                    iBaseActivity.showAlertDialog(getString(R.string.searched_nothing)) { iBaseActivity.dismissAlertDialog() }
                }
            }, {
                // A failed query shows the same nothing-found text as a toast, and the earlier
                // list stays.
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(R.string.searched_nothing)
            })
    }
}
