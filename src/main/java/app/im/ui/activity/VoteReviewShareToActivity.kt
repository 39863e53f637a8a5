/*
 * Shows a fixed title on the shared titled-setting layout, with a back button that closes the
 * screen; nothing else is set up.
 */
package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * Where a vote or review (extras share_to_k, op) is shared to: a titled screen with a back button;
 * it reads neither extra.
 */
class VoteReviewShareToActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled_setting)
        findViewById<TextView>(R.id.tv_title).setText(R.string.vote_review_share_to)
        findViewById<View>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
