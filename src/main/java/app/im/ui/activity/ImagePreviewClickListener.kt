/*
 * Toggles the preview's title and bottom bars on each image tap and flips isTitleHidden to match.
 * When the bars are shown, it hides them; otherwise it restores them using the stored title,
 * bottom and status bar heights.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.utils.ChatUtils
import android.view.View

internal class ImagePreviewClickListener(private val activity:ImageSelectPreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.isTitleHidden =  if (!this.activity.isTitleHidden) {
            // titleLayout must be non-null on both branches, or the !! throws.
            ChatUtils.hideTitleAfterImageClick(activity.titleLayout!!, this.activity.findViewById(R.id.bottomLayout), this.activity)
            true
        } else {
            ChatUtils.displayTitleAfterImageClick(activity.titleLayout!!, this.activity.findViewById(R.id.bottomLayout), this.activity,
                    this.activity.titleHeight, this.activity.bottomHeight, this.activity.statusBarHeight)
            false
        }
    }
}
