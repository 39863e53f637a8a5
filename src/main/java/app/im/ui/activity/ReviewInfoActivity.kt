package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * A group review's info (review_id, aim_group): a titled screen, as no first-commit line says more of it.
 */
class ReviewInfoActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled_setting)
        findViewById<TextView>(R.id.tv_title).setText(R.string.review_info)
        findViewById<View>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
