/*
 * Closes the dialog first, then finishes the launch review screen that shows it.
 */
package app.im.ui.activity

import ak.view.AKeyDialog
import android.view.View

class LaunchReviewCloseClickListener(private val activity: LaunchReviewActivity, private val dialog:AKeyDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
        activity.finish()
    }
}
