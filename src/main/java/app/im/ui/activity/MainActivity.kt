package app.im.ui.activity

import ak.im.R
import android.os.Bundle

/**
 * The main screen after login.
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
