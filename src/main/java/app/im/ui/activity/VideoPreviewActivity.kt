/*
 * Plays the attachment of a message that is looked up in MessageManager's temporary store by the
 * key in the intent. The screen closes at once if no message is found or the message has no
 * attachment. For a burn-after-read message, reaching the end of playback hides the player and
 * deletes the message both locally and remotely, in that order.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.MessageManager
import android.os.Bundle
import android.view.View
import android.widget.VideoView

/**
 * A video message ("message.im.key" in MessageManager's tmp store; ChatUtils.openBurnMessage,
 * ChatUtils.startVideoPreviewActivity): its downloaded file plays in a plain VideoView. A burn-after-read
 * video is hidden at its end and destroyed, here at once and on the sender's side, as a burnt picture is.
 */
class VideoPreviewActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        val message = MessageManager.getTmpMsg(intent.getStringExtra("message.im.key"))
        // Covers both a missing message and a message without an attachment; after this check,
        // message is smart-cast to non-null.
        if (message?.attachment == null) {
            finish()
            return
        }
        val video = findViewById<VideoView>(R.id.video_view)
        video.setVideoPath(message.attachment.srcUri)
        // The completion listener is set only for burn-after-read; any other video simply stops at
        // its end.
        if ("burn_after_read" == message.destroy) video.setOnCompletionListener {
            video.visibility = View.GONE
            MessageManager.getInstance().deleteMessagesLocal(message.with, listOf(message.uniqueId))
            MessageManager.getInstance().destroyMessagesRemote(message.with, listOf(message.uniqueId))
        }
        video.start()
    }
}
