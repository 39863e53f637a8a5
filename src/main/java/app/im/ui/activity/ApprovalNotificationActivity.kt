package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.widget.TextView

/**
 * Titled screen; its content comes with its own part of the app.
 */
class ApprovalNotificationActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        findViewById<TextView>(R.id.tv_title).setText(R.string.title_approval_notice)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
