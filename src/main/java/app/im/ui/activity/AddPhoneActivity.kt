/*
 * Screen that lists the phone's contacts found on the server and lets the user send friend
 * requests to them. onCreate wires the back button, the list adapter and a search box, then asks
 * for READ_CONTACTS and passes the answer to ContactPermissionConsumer. loadPhoneContacts runs
 * PhoneContactsMapper on an IO thread and hands the rows or the error to AddPhoneSearchConsumer or
 * AddPhoneErrorConsumer on the main thread. The user field holds the target of a pending friend
 * request, which onActivityResult then sends.
 */
package app.im.ui.activity

import ak.im.BroadcastActions
import ak.im.R
import ak.im.module.User
import ak.im.sdk.manager.ContactManager
import ak.im.utils.ChatUtils
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.ui.view.AddContactAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Adds friends from the phone's contacts: the registered ones not yet friends (with "add" and
 * their count) and those already friends; a typed number can be looked up on the server.
 */
class AddPhoneActivity : SwipeBackActivity() {
    /**
     * Target of a pending friend request; onActivityResult does nothing while it is null.
     */
    var user: User? = null
    var addContactAdapter: AddContactAdapter? = null
    /**
     * Count of registered contacts who are not yet friends, written by loadPhoneUsers; title rows
     * are not counted.
     */
    var mUnAddCount: Int = 0
    /**
     * Backing list handed to the adapter; showUsers replaces it with a fresh copy instead of
     * editing it in place.
     */
    private var users: MutableList<User> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_phone)
        findViewById<View>(R.id.iv_back).setOnClickListener(AddPhoneFinishListener(this))
        addContactAdapter = AddContactAdapter(this, users, AddFriendClickListener(this))
        findViewById<ListView>(R.id.phone_list).adapter = addContactAdapter
        val searchRow = findViewById<TextView>(R.id.tv_search_phone)
        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit rebuilds the search row. A blank or whitespace-only entry hides it.
                // Any other entry shows the trimmed text and gets a new listener bound to exactly
                // that text, so typing " 138 " searches for "138".
                val phone = s.toString().trim()
                searchRow.visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
                searchRow.text = getString(R.string.search_x, phone)
                searchRow.setOnClickListener(SearchPhoneClickListener(this@AddPhoneActivity, phone))
            }
        })
        // The permission answer is bound to this screen through bindAutoDispose, so its
        // subscription is disposed with the screen.
        iBaseActivity.requestPermission(Manifest.permission.READ_CONTACTS)
            .`as`(bindAutoDispose<Boolean>())
            .subscribe(ContactPermissionConsumer<Boolean>(this))
    }

    /** Reads the phone's contacts and looks them up on the server. */
    fun loadPhoneContacts() {
        iBaseActivity.showPGDialog(R.string.querying_pls_wait)
        // The single item only starts the chain: the mapper does the work on the IO scheduler, and
        // the results are observed on the main thread, where the adapter may be touched.
        Observable.just("").flatMap(PhoneContactsMapper<String, List<User>>(this))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<List<User>>())
            .subscribe(AddPhoneSearchConsumer(this), AddPhoneErrorConsumer(this))
    }

    /**
     * The rows: those to add under their title, then those already friends; sets mUnAddCount.
     * Numbers nobody registered are left out. Empty when no contact is registered.
     */
    fun loadPhoneUsers(): List<User> {
        val phones = ContactManager.getInstance().phoneContacts
        // With no phone contacts the server is never queried, and mUnAddCount keeps its previous
        // value.
        if (phones.isEmpty()) return ArrayList()
        // The server is queried with the map's keys, the phone numbers; the map's values are the
        // names stored on the phone and become phoneName below.
        val found = ContactManager.getInstance().queryUsersFromServer(ArrayList(phones.keys))
        val toAdd = ArrayList<User>()
        val added = ArrayList<User>()
        for (u in found) {
            // The user's own account is skipped even when it is among the phone's contacts.
            if (ContactManager.getInstance().isUserMebyJID(u.name)) continue
            u.phoneNumber = u.phone
            // Falls back to an empty name when the number the server returns is not a key of the
            // contacts map.
            u.phoneName = phones[u.phone] ?: ""
            val pinyin = ak.im.utils.PinyinUtil.getPingYin(u.displayName)
            // The sort letter is the first pinyin character, upper-cased, when it is a letter,
            // else "#". For example, "zhang" gives "Z", and "3abc" or an empty pinyin gives "#"
            // through firstOrNull.
            u.sortLetters = if (pinyin.firstOrNull()?.isLetter() == true) pinyin.substring(0, 1).uppercase() else "#"
            if (ContactManager.getInstance().isMyFriend(u.name)) {
                u.contacFriend = BroadcastActions.CONTACT_ADDED
                added.add(u)
            } else {
                u.contacFriend = BroadcastActions.CONTACT_WAIT_ADD
                toAdd.add(u)
            }
        }
        mUnAddCount = toAdd.size
        val rows = ArrayList<User>()
        // A title row is a bare User marked only by contacFriend and is added only when its
        // section has members. For example, 3 to add and 0 friends give 4 rows: one title, then
        // the 3 users.
        if (toAdd.isNotEmpty()) rows.add(User().apply { contacFriend = BroadcastActions.CONTACT_WAIT_ADD_TITLE })
        rows.addAll(toAdd)
        if (added.isNotEmpty()) rows.add(User().apply { contacFriend = BroadcastActions.CONTACT_ADDED_TITLE })
        rows.addAll(added)
        return rows
    }

    fun showUsers(list: List<User>) {
        // Copies the incoming list so that later changes to the caller's list do not reach the
        // adapter.
        users = ArrayList(list)
        addContactAdapter?.setUserList(users)
    }

    fun refresh() {
        addContactAdapter?.notifyDataSetChanged()
    }

    /** The list read again (after a friend request went out). */
    fun refreshList() {
        loadPhoneContacts()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without a target user there is nothing to send, whatever the request code or result.
        val target = user ?: return
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            // A missing or empty verification text is passed to addUser as null.
            val tips = data?.getStringExtra("ver_tips_key")
            // addUser runs on an IO thread. Only a return of 0 runs AddPhoneCallback; no other
            // value is acted on.
            Observable.fromCallable { ChatUtils.addUser(target, if (tips.isNullOrEmpty()) null else tips, true) }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose<Int>())
                .subscribe { if (it == 0) AddPhoneCallback(this).callback() }
        }
    }
}
