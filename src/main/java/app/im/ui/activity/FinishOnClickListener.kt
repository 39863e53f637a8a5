/*
 * Closes the given folder preview activity when the attached view is clicked.
 */
package app.im.ui.activity

import android.view.View

internal class FinishOnClickListener(private val activity: FolderPreviewActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
