/*
 * Reuses the chat layout, sets the title to the voice call string and makes the back title finish
 * the screen; onCreate wires no other view.
 */
package app.im.ui.activity

import ak.im.R
import android.os.Bundle
import android.widget.TextView

/**
 * The screen of a call with a contact (aim_user), opened from a call invitation's notification or an
 * unstable chat: the chat layout under the voice call title; only its back button acts.
 */
class NewUnStableChatActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        findViewById<TextView>(R.id.tv_title).setText(R.string.voice_call)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
