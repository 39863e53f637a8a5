/*
 * Inflates the password validity layout and gives the back title a PwdValidDateFinishClickListener
 * bound to this activity; onCreate sets up nothing else.
 */
package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.widget.TextView

/**
 * The password validity screen; only closing it is wired.
 */
class PwdValidDateActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_valid_date)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener(PwdValidDateFinishClickListener(this))
    }
}
