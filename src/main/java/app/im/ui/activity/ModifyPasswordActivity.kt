/*
 * Inflates the password change layout and gives the back title a FinishClickListener bound to this
 * activity; onCreate sets up nothing else.
 */
package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.widget.TextView

/**
 * The password change screen; only closing it is wired.
 */
class ModifyPasswordActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener(FinishClickListener(this))
    }
}
