/*
 * Handles the results of uploading a profile avatar as two files: an original tagged numorder_1
 * and a thumbnail tagged numorder_2. Flags on the activity record which half is done. When the
 * thumbnail finishes after the original, the new URLs are written into the current user and a
 * UserUpdateEvent is posted. Progress reopens the activity's dialog, and each result closes it.
 */
package app.im.ui.activity

import ak.event.AvatarUploadEvent
import ak.event.UserUpdateEvent
import ak.im.module.User
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import ak.worker.UploadCallback
import de.greenrobot.event.EventBus

internal class ProfileUploadCallback(private val activity: ProfileActivity, private val user: User?) : UploadCallback {

    override fun onSuccess(tag: String?, url: String) {
        this.activity.progressDialog?.dismiss()
        when (tag) {
            "numorder_" + 1 -> {
                activity.originUrl = url
                Logger.i("ProfileActivity", "get uplaod avatarUrl origin url:" + url)
                activity.isOriginUploaded = true
            }
            "numorder_" + 2 -> {
                Logger.i("ProfileActivity", "get uplaod avatarUrl thumb url:" + url)
                activity.thumbUrl = url
                activity.isThumbUploaded = true
                // The pair is committed only if the original succeeded first. Both flags are reset
                // afterwards either way, so a thumbnail that finishes before the original leaves
                // the profile unchanged.
                if (activity.isOriginUploaded!! && activity.isThumbUploaded!!) {
                    UserManager.getInstance().userMe.headImgOrignal = activity.originUrl
                    UserManager.getInstance().userMe.headImgThumb = activity.thumbUrl
                    UserManager.getInstance().userMe.headImg = activity.headImg
                    EventBus.getDefault().post(UserUpdateEvent(user, 1))
                    // The local files are deleted and their paths cleared once the URLs are
                    // stored.
                    activity.originalFile!!.delete()
                    activity.originalPath = null
                    activity.thumbPath = null
                    activity.thumbFile!!.delete()
                }
                activity.isOriginUploaded = false
                activity.isThumbUploaded = false
            }
        }
    }

    override fun onFailure(e: Exception?) {
        e?.printStackTrace()
        activity.progressDialog?.dismiss()
        activity.isOriginUploaded=false
        activity.isThumbUploaded=false
        activity.originalFile!!.delete()
        activity.thumbFile!!.delete()
        // hadHint belongs to this callback object, so at most one AvatarUploadEvent is posted per
        // instance, however many uploads fail.
        if (!hadHint) {
            EventBus.getDefault().post(AvatarUploadEvent())
            hadHint = true
        }
    }

    override fun onProcess(current: Long, total: Long) {
        Logger.i("ProfileActivity", "onProgress......")
        // The dialog is shown only when it exists, is not already visible and the activity is not
        // destroyed.
        if (activity.progressDialog != null && !activity.progressDialog!!.isShowing && !activity.iBaseActivity.isDestroyed) {
            activity.progressDialog!!.show()
        }
    }
 var hadHint = false
}
