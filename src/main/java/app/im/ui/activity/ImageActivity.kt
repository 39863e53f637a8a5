/*
 * Shows one picture at full size from the "image_uri" extra and closes on a tap.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AvatarManager
import android.os.Bundle
import android.widget.ImageView

/**
 * A picture full size (image_uri); a tap closes it.
 */
class ImageActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        val image = findViewById<ImageView>(R.id.iv_full_image)
        image.tag = intent.getStringExtra("image_uri")
        // The default avatar is the placeholder passed to the loader.
        AvatarManager.getInstance().displayImage(intent.getStringExtra("image_uri"), R.drawable.ic_default_avatar, image)
        image.setOnClickListener { finish() }
    }
}
