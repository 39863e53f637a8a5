/*
 * Reads the message once in onCreate and keeps its peer and unique id in fields, because
 * destroyPreview later deletes by those two values rather than by the message object. A TaskWorker
 * named after the message runs the countdown handler, and onDestroy stops that worker and destroys
 * the preview. destroyPreview depends on fields that only onCreate sets, so it is meant for after
 * onCreate has passed its check.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.MessageManager
import ak.worker.CountDownHandler
import ak.worker.TaskWorker
import android.os.Bundle
import android.widget.TextView
import app.ui.view.PhotoPreview

/**
 * A burn-after-read picture (ChatUtils.openBurnMessage: "message.im.key" in MessageManager's tmp
 * store): its original shows while a countdown of BURN_SECONDS runs; at 0 the preview is destroyed
 * and the message destroyed, here at once (whatever the server answers) and on the sender's side.
 */
class ImagePreviewActivity : SwipeBackActivity() {
    @JvmField
    var countdownView: TextView? = null
    private var preview: PhotoPreview? = null
    private val worker = TaskWorker()
    private var with: String? = null
    private var uniqueId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        val message = MessageManager.getTmpMsg(intent.getStringExtra("message.im.key"))
        // With no message, or one without an attachment, there is nothing to show, so the screen
        // closes before any view is looked up or any worker is set up.
        if (message?.attachment == null) {
            finish()
            return
        }
        with = message.with
        uniqueId = message.uniqueId
        countdownView = findViewById(R.id.tv_countdown)
        // The label starts at the full count, so the first value shown is BURN_SECONDS before any
        // tick arrives.
        countdownView!!.text = BURN_SECONDS.toString()
        preview = findViewById(R.id.photo_preview)
        preview!!.loadOriginal(message)
        worker.initilize("burn-" + message.uniqueId)
        worker.addHandler(CountDownHandler(BURN_SECONDS, ImagePreviewTimerListener(this)))
    }

    /**
     * The local copy goes first and the remote destruction second, both for the one id. The
     * preview must already be set, so this is only for a screen whose onCreate got past its check.
     */
    fun destroyPreview() {
        preview!!.destroy()
        MessageManager.getInstance().deleteMessagesLocal(with, listOf(uniqueId))
        MessageManager.getInstance().destroyMessagesRemote(with, listOf(uniqueId))
    }

    override fun onDestroy() {
        // The worker is stopped before the views go; the ?. on preview covers the early finish in
        // onCreate, where preview is never set.
        worker.destroy()
        preview?.destroy()
        super.onDestroy()
    }

    companion object {
        const val BURN_SECONDS = 10
    }
}
