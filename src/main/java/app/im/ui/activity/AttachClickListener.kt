/*
 * Opens the file picker for a review attachment, but only while the upload presenter still allows
 * adding one.
 */
package app.im.ui.activity

import android.view.View

class AttachClickListener(val activity:LaunchReviewActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.mUploadPresenter.isAllowAddAttach()) {
            activity.mUploadPresenter.startPickFile(null)
        }
    }
}
