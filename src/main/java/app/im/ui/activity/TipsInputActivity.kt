/*
 * Collects a short note and finishes with RESULT_OK and the trimmed text under ver_tips_key. Back
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package app.im.ui.activity

import ak.im.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

/**
 * The words sent with a friend request to aim_user; returned as ver_tips_key.
 */
class TipsInputActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips_input)
        val input = findViewById<EditText>(R.id.tips_input)
        findViewById<TextView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_send_request).setOnClickListener {
            // Trimming means input of only spaces comes back as an empty string, not null.
            setResult(Activity.RESULT_OK, Intent().putExtra("ver_tips_key", input.text.toString().trim()))
            finish()
        }
    }
}
