/*
 * Looks up the contact named by the aim_user extra and fills in its display name and account id.
 * Both fields show as blank when the lookup returns null. The delete button is made visible only
 * for a contact who is a friend.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.ContactManager
import ak.im.utils.ChatUtils
import android.os.Bundle
import android.widget.TextView

/**
 * More about a contact (aim_user): the name and account id; Delete for a friend (ChatUtils.deleteOneFriend).
 */
class MoreUserInfoActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_user_info)
        val user = ContactManager.getInstance().getUserInfoByJid(intent.getStringExtra("aim_user"))
        findViewById<TextView>(R.id.tv_more_name).text = user?.displayName ?: ""
        findViewById<TextView>(R.id.tv_more_akeyid).text = user?.akeyId ?: ""
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        val delete = findViewById<android.view.View>(R.id.btn_delete_friend)
        // The friend check uses the user's name, not the JID that came in the extra. This line
        // only ever sets the button to visible; every other case leaves the visibility the layout
        // gave it.
        if (user != null && ContactManager.getInstance().isMyFriend(user.name)) delete.visibility = android.view.View.VISIBLE
        delete.setOnClickListener { ChatUtils.deleteOneFriend(user!!, iBaseActivity) }
    }
}
