package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.ContactManager
import android.os.Bundle
import android.widget.TextView

/**
 * The chat with one person ("aim_user"), titled with their name.
 */
class ChatActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val with = intent.getStringExtra("aim_user")
        val user = ContactManager.getInstance().getUserInfoByName(with?.split("@")?.get(0))
        findViewById<TextView>(R.id.tv_title).text = user?.displayName ?: with
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
