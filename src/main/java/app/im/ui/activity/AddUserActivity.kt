/*
 * Entry screen for adding a friend. The back button closes it through AddUserCloseListener, and
 * the phone-contacts row opens AddPhoneActivity. The search button hands the typed key to
 * ChatUtils.startSearchActivity under the "user_search" type.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.utils.ChatUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

/**
 * Add friends: look someone up by account id or phone, or go through the phone's contacts.
 */
class AddUserActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user)
        findViewById<View>(R.id.iv_back).setOnClickListener(AddUserCloseListener(this))
        findViewById<View>(R.id.ll_phone_contacts).setOnClickListener {
            startActivity(Intent(this, AddPhoneActivity::class.java))
        }
        findViewById<View>(R.id.btn_add_search).setOnClickListener {
            // The key is trimmed, and a blank entry starts no search.
            val key = findViewById<EditText>(R.id.add_user_input).text.toString().trim()
            if (key.isNotEmpty()) ChatUtils.startSearchActivity(this, "user_search", true, key)
        }
    }
}
