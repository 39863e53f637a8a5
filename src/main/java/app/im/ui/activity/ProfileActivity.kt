/*
 * Edits the user's own profile. Each field opens a picker or editor for a result, and
 * onActivityResult routes the answer by request code. Most answers go to save, which writes one
 * field on the server off the main thread and, only when that succeeds, copies the value into user
 * and redraws through refresh. The account id goes through SetAkeyIdTask instead. The avatar goes
 * through uploadAvatar, which writes two cache files for HttpUploader. A later UserUpdateEvent of
 * type 1 stores the image names as head_img, and an AvatarUploadEvent shows a failure toast.
 */
package app.im.ui.activity

import ak.event.AvatarUploadEvent
import ak.event.UserUpdateEvent
import ak.im.R
import ak.im.module.User
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.ContactManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.EventBusUtils
import ak.view.AKeyPGDialog
import ak.worker.HttpUploader
import ak.worker.ResultHandler
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.im.task.SetAkeyIdTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The own profile: avatar (picked from the phone's pictures, uploaded full size and as a
 * thumbnail), account id (SetAkeyIdTask; the server's refusal shows), region (region picker), WeChat nick and WhatsApp id.
 */
class ProfileActivity : SwipeBackActivity() {
    /**
     * Read once in onCreate; save changes this object and refresh reads it.
     */
    var user: User? = null
    var progressDialog: Dialog? = null
    var originUrl: String? = null
    var thumbUrl: String? = null
    var headImg: String? = null
    var isOriginUploaded: Boolean? = false
    var isThumbUploaded: Boolean? = false
    /**
     * Set by uploadAvatar to the files last sent; a second pick replaces them.
     */
    var originalFile: File? = null
    var thumbFile: File? = null
    var originalPath: String? = null
    var thumbPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        user = UserManager.getInstance().userMe
        findViewById<TextView>(R.id.tv_title).setText(R.string.my_profile)
        findViewById<TextView>(R.id.iv_back).setOnClickListener(ProfileFinishClickListener(this))
        findViewById<TextView>(R.id.tv_akid).setOnClickListener(AkidClickListener(this))
        // Request 17 edits the account id, which onActivityResult handles apart from the other
        // fields.
        findViewById<android.view.View>(R.id.ll_akid).setOnClickListener { UserInfoModActivity.startForResult(this, 17, user?.akeyId) }
        findViewById<TextView>(R.id.tv_location).setOnClickListener(LocationClickListener(this))
        findViewById<android.view.View>(R.id.layout_location).setOnClickListener {
            // The current region preselects the picker, and its choice returns under the same
            // location extra.
            startActivityForResult(Intent(this, LocationProvinceActivity::class.java).putExtra("location", user?.region), REQUEST_LOCATION)
        }
        findViewById<android.view.View>(R.id.ll_wechat_nick).setOnClickListener(ProfileNickClickListener(this))
        findViewById<android.view.View>(R.id.ll_whatsapp).setOnClickListener(WhatsAppClickListener(this))
        findViewById<android.view.View>(R.id.ll_avatar).setOnClickListener {
            // Any image from a content provider; only its Uri comes back, and uploadAvatar reads
            // it.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
        }
        progressDialog = AKeyPGDialog(this).apply { setMessage(getString(R.string.uploading_avatar)) }
        // Registered before refresh and unregistered in onDestroy, so the onEventMainThread
        // handlers act only while the screen exists.
        EventBusUtils.register(this)
        refresh()
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        progressDialog?.dismiss()
        super.onDestroy()
    }

    private fun refresh() {
        // Nothing is drawn when there is no own user.
        val me = user ?: return
        fun show(id: Int, value: String?) {
            // A null or empty value shows the not-set text, for example for an empty region.
            findViewById<TextView>(id).text = if (value.isNullOrEmpty()) getString(R.string.item_info_not_set) else value
        }
        show(R.id.tv_nickname, me.nickName)
        show(R.id.tv_akid, me.akeyId)
        show(R.id.tv_location, me.region)
        show(R.id.tv_wechat_nick, me.weChatNick)
        show(R.id.tv_whatsapp, me.whatsAppId)
        val avatar = findViewById<ImageView>(R.id.user_avatar_img)
        avatar.tag = me.headImgThumb
        AvatarManager.getInstance().displayUserAvatar(me, avatar)
    }

    /** Keeps the field on the server, then in the own user, and shows it. */
    private fun save(field: String, value: String, apply: (User) -> Unit) {
        // setMyProfile runs on an io thread, and its Boolean picks the branch on the main thread.
        Observable.fromCallable { ContactManager.getInstance().setMyProfile(field, value) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<Boolean>())
            .subscribe({ ok ->
                if (ok) {
                    // The local user changes only after the server accepted, so a failed save
                    // leaves the shown value as it was.
                    user?.let(apply)
                    refresh()
                } else {
                    iBaseActivity.showToast(R.string.profile_not_saved)
                }
            }, { iBaseActivity.showToast(R.string.profile_not_saved) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without data, ends here for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // A null mod_value saves nothing, for this code and for 30 and 17 alike.
            27 -> data.getStringExtra("mod_value")?.let { v -> save("wechat_nick", v) { it.weChatNick = v } }
            30 -> data.getStringExtra("mod_value")?.let { v -> save("whatsapp_id", v) { it.whatsAppId = v } }
            // The account id is set by SetAkeyIdTask for the user's name rather than by save, and
            // a failure shows the error text the task reports.
            17 -> data.getStringExtra("mod_value")?.let { v -> SetAkeyIdTask(user?.name, v, this, object : ResultHandler {
                override fun success() {
                    // the stored account id logs in next time, unless the login is by phone
                    if (AppConfigManager.getInstance().loginCategory != 1) AppConfigManager.getInstance().run { loginKey = v; saveLoginKeyAndCategory() }
                    refresh()
                }
                override fun fail(errorCode: Int, errorInfo: String) = iBaseActivity.showToast(errorInfo)
            }).execute() }
            REQUEST_LOCATION -> data.getStringExtra("location")?.let { v -> save("region", v) { it.region = v } }
            // A result without a Uri is ignored.
            REQUEST_PICTURE -> data.data?.let { uploadAvatar(it) }
        }
    }

    /** The picture as the original and a 100 px thumbnail, uploaded in that order. */
    private fun uploadAvatar(uri: android.net.Uri) {
        // The whole picture is read into memory; a provider that gives no stream ends the upload
        // without a message.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // One stamp names both files, giving avatar_<stamp>.jpg and avatar_<stamp>_thumb.jpg.
        val stamp = System.currentTimeMillis()
        val original = File(cacheDir, "avatar_$stamp.jpg").apply { writeBytes(bytes) }
        val thumb = File(cacheDir, "avatar_${stamp}_thumb.jpg")
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap != null && bitmap.width > 0) {
            // Width becomes 100 and height keeps the ratio, at least 1. For example, 400×300 gives
            // 100×75, and 1000×5 gives 5*100/1000 = 0, which is raised to 100×1.
            val scaled = Bitmap.createScaledBitmap(bitmap, 100, maxOf(1, bitmap.height * 100 / bitmap.width), true)
            // Compressed as JPEG at quality 80.
            thumb.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        } else {
            // Bytes that do not decode to a bitmap are sent unchanged as the thumbnail as well.
            thumb.writeBytes(bytes)
        }
        originalFile = original
        thumbFile = thumb
        originalPath = original.path
        thumbPath = thumb.path
        // headImg keeps the original's file name, not its path.
        headImg = original.name
        // The file array and the key array line up by index: the original goes with numorder_1 and
        // the thumbnail with numorder_2.
        HttpUploader.upload(arrayOf(original, thumb), arrayOf("numorder_1", "numorder_2"), ProfileUploadCallback(this, user))
    }

    fun onEventMainThread(event: UserUpdateEvent) {
        val me = user ?: return
        // Only type 1 saves. The user's headImgOrignal and headImgThumb are joined by a bar, as in
        // a|b, and the empty apply leaves the local user unchanged.
        if (event.type == 1) {
            save("head_img", me.headImgOrignal + "|" + me.headImgThumb) {}
        }
    }

    fun onEventMainThread(event: AvatarUploadEvent) {
        // Every event of this type counts as a failure; its contents are not read.
        iBaseActivity.showToast(R.string.avatar_upload_failed)
    }

    companion object {
        /**
         * Request codes for onActivityResult, used alongside the literals 17, 27 and 30 there, so
         * all five must differ.
         */
        const val REQUEST_LOCATION = 26
        const val REQUEST_PICTURE = 40
    }
}
