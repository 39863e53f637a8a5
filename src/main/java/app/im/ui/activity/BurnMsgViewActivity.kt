/*
 * Shows a burn-after-read message once and then deletes it. Text and voice take separate paths in
 * onCreate. A voice returns early and burns when its playback completes. A text starts a
 * CountDownHandler on a TaskWorker named after the message and burns when the countdown ends.
 * destroyMessage is the single end point of both paths, and onDestroy frees the worker and the
 * player whichever path ran.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ChatMessage
import ak.im.sdk.manager.MessageManager
import ak.im.utils.Logger
import ak.worker.CountDownHandler
import ak.worker.CountDownListener
import ak.worker.TaskWorker
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView

/**
 * A burn-after-read text or voice message (ChatUtils.openBurnMessage: "message.im.key" in MessageManager's
 * tmp store). A text shows while a countdown of ImagePreviewActivity.BURN_SECONDS runs; a voice shows its
 * length and plays on a tap. At the end (of the countdown, or of the voice's playing) it is hidden and the
 * message destroyed, here at once (whatever the server answers) and on the sender's side, as a burnt picture is.
 */
class BurnMsgViewActivity : SwipeBackActivity() {
    private val worker = TaskWorker()
    private val player = MediaPlayer()
    private lateinit var message: ChatMessage
    private lateinit var countdown: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burn_msg_view)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        // Without the stored message the screen finishes at once, and nothing else in onCreate
        // runs.
        message = MessageManager.getTmpMsg(intent.getStringExtra("message.im.key")) ?: return finish()
        countdown = findViewById(R.id.tv_countdown)
        if ("audio" == message.type) {
            val voice = findViewById<TextView>(R.id.tv_voice)
            voice.visibility = View.VISIBLE
            try {
                player.setDataSource(message.attachment.srcUri)
                player.prepare()
                // The duration is in milliseconds, so 4500 shows as 4 seconds.
                voice.text = getString(R.string.countdown_seconds, player.duration / 1000)
            } catch (e: Exception) {
                // An unreadable voice is only logged; the voice row still shows.
                Logger.w("BurnMsgViewActivity", "voice not read:$e")
            }
            voice.setOnClickListener { player.start() }
            // Burns the message after the first complete playback.
            player.setOnCompletionListener { destroyMessage() }
            // Returning here means no text countdown starts for a voice.
            return
        }
        findViewById<TextView>(R.id.tv_burn_content).text = message.content
        countdown.text = ImagePreviewActivity.BURN_SECONDS.toString()
        // The worker is named per message.
        worker.initilize("burn-" + message.uniqueId)
        worker.addHandler(CountDownHandler(ImagePreviewActivity.BURN_SECONDS, object : CountDownListener {
            override fun onCancel() {}
            // Tick and end callbacks are posted to the UI thread because they change views.
            override fun onTick(secondsLeft: Int) = runOnUiThread { countdown.text = secondsLeft.toString() }
            override fun onEnd() = runOnUiThread { destroyMessage() }
        }))
    }

    private fun destroyMessage() {
        countdown.setText(R.string.destory)
        findViewById<View>(R.id.tv_burn_content).visibility = View.GONE
        findViewById<View>(R.id.tv_voice).visibility = View.GONE
        // The local copy is removed first, and then the server is asked to destroy the message for
        // the other side; neither call's outcome is checked here.
        MessageManager.getInstance().deleteMessagesLocal(message.with, listOf(message.uniqueId))
        MessageManager.getInstance().destroyMessagesRemote(message.with, listOf(message.uniqueId))
    }

    override fun onDestroy() {
        worker.destroy()
        // Released on every exit, whether or not the player was ever prepared.
        player.release()
        super.onDestroy()
    }
}
