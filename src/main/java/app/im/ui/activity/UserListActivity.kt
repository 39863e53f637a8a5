package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.widget.TextView

/**
 * Picks people for an action ("purpose"); for a call (voip_call) the one in aim_group.
 */
class UserListActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_user_info)
        findViewById<TextView>(R.id.tv_title).setText(R.string.user_list)
        findViewById<TextView>(R.id.tv_more_name).text = intent.getStringExtra("aim_group") ?: ""
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }
}
