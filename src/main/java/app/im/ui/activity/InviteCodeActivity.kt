/*
 * Shows the current user's invite QR code card and lets the user save it, share it or change its
 * expiry. onCreate registers a security-status receiver and EventBus, then init sets a 30-minute
 * expiry and asks the OSS center host for a publish URL through Retrofit. The Rx chain passes the
 * response to InviteQrCodeMapper and the result to InviteCodeBitmapObserver on the main thread.
 * GenerateQRCodeFinishEvent then puts mBitmap into the image view and prints the expiry. Saving
 * and sharing both draw the whole card view into a new bitmap, not just mBitmap, and onDestroy
 * undoes both registrations.
 */
package app.im.ui.activity

import ak.application.AKApplication
import app.comm.Base64Codec
import app.comm.Md5Util
import ak.event.GenerateQRCodeFinishEvent
import ak.im.BroadcastActions
import ak.im.R
import ak.im.sdk.manager.AKeyManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.EnterpriseManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.AvatarPathUtils
import ak.im.utils.ChatUtils
import ak.im.utils.DateUtil
import ak.im.utils.FileUtils
import ak.im.utils.OkHttpUtil
import ak.im.utils.Logger
import ak.im.utils.QrCodeShareHelper
import ak.api.InviteApi
import ak.view.CircleImageView
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.asim.protobuf.Akeychat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.contrarywind.view.WheelView
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class InviteCodeActivity : SwipeBackActivity() {

    @SuppressLint("CheckResult")
    internal fun shareQRCode() {
        // The card must already be laid out, because getCacheBitmapFromView sizes its bitmap from
        // the view's width and height.
        val card = findViewById<CardView>(R.id.cv_invite_code)
        val bitmap = getCacheBitmapFromView(card)
        QrCodeShareHelper(this, context, 1, bitmap).startShare(true,"")

    }

    internal fun getQRCodeContent(publishUrl:String): String {
        // Packs the enterprise discover host, the current expiredTimestamp (-1 is shown as
        // forever) and the sharer's jid into a QRCodeShareInfo protobuf, then Base64-encodes its
        // bytes to form the shareinfo value.
        val builder = Akeychat.QRCodeShareInfo.newBuilder()
        val enterprise = EnterpriseManager.getInstance().getCurrentEnterpriseInfo()
        builder.discoverhost = enterprise?.discoverHost
        builder.expiredtime = expiredTimestamp
        val me = UserManager.getInstance().getUserMe()
        builder.shareuser = me.jid
        val shareInfostr = Base64Codec.encodeBytes(builder.build().toByteArray())
        var content = ""
        // A URL that already has a query ('?' after the first character) takes the '&' form; any
        // other URL gets "?shareinfo=".
        if (publishUrl.indexOf('?') > 0)
            content = "$publishUrl&shareinfo=$shareInfostr"
        else
            content = "$publishUrl?shareinfo=$shareInfostr"
        Logger.d(TAG,"The invite code content is $content")
        return content

    }


    /**
     * Chooses the secure or non-secure colors for the title bar and back button from
     * AKeyManager.isSecurity(). It runs on every resume through refreshView and again whenever the
     * receiver gets the security status broadcast.
     */
    private fun refreshViewOnAUKeyStatusChange(){
        val titleHead = findViewById<View>(R.id.main_head)
        if (AKeyManager.isSecurity()){
            titleHead!!.setBackgroundColor(resources.getColor(R.color.sec_title_unpress))
            val titleTv = findViewById<TextView>(R.id.tv_title_back)
            titleTv!!.setBackgroundResource(R.drawable.sec_title_selector)
        }else{
            titleHead!!.setBackgroundColor(resources.getColor(R.color.unsec_title_unpress))
            val titleTv = findViewById<TextView>(R.id.tv_title_back)
            titleTv!!.setBackgroundResource(R.drawable.unsec_title_selector)
        }
    }

    /**
     * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000, computed as an Int and then widened.
     */
    private val defaultExpiredTimeSpan = (1000 * 60 * 30).toLong()
    /**
     * Absolute expiry in epoch milliseconds. init replaces it with now plus
     * defaultExpiredTimeSpan, and onEventMainThread shows -1 as the forever label.
     */
    internal var expiredTimestamp: Long = -1
    /**
     * The generated QR image. When it is null, saving does nothing and the finish event only logs
     * a warning.
     */
    internal var mBitmap: Bitmap? = null

    /**
     * Acts only once a QR bitmap exists; before that it shows no toast. It saves a render of the
     * card, not mBitmap itself.
     */
    internal fun saveInviteCodeToAlbum() {
        try {
            if (mBitmap != null) {
                val cv =  findViewById<CardView>(R.id.cv_invite_code)
                val bitmap = getCacheBitmapFromView(cv)
                val imageCacheFolder = FileUtils.getSaveAttachImagePath()
                val file = File(imageCacheFolder)
                if (!file.exists()){
                    file.mkdirs()
                }
                val me = UserManager.getInstance().getUserMe()
                val myname = me.name
                // Name is the MD5 of the user's name, then "-invitecode-", then the time to the
                // second, for example <md5>-invitecode-<yyyy-MM-dd-HH-mm-ss>.png. Saves in
                // different seconds therefore get different files.
                val ak_invite_code = file.toString() + "/" + Md5Util.MD5Encode(myname) + "-invitecode-" + DateUtil.getCurDateStr("yyyy-MM-dd-HH-mm-ss") + ".png"
                AvatarPathUtils.saveImage(bitmap, ak_invite_code,false)
                // Asks the media scanner to index the new file so gallery apps list it. No
                // completion callback is used.
                MediaScannerConnection.scanFile(context, arrayOf(ak_invite_code),
                        null,null)
                getIBaseActivity().showToast(getString(R.string.qr_code_saved_in_x) + ak_invite_code)

            }
        } catch (e: Exception) {
            ChatUtils.logException(e)
            getIBaseActivity().showToast(getString(R.string.qr_code_save_fail))
        }

    }



    companion object {
        val TAG = "InviteCodeActivity"
    }

    /**
     * Opens a full-window dialog with wheels for days, hours and minutes. The day list has 32
     * entries: 0 to 30 days, then a forever entry at index 31.
     */
    internal fun startPickDateTime() {
        val choosenTimeView = layoutInflater.inflate(R.layout.date_pick_view, null)
        choosenTimeView.setOnClickListener(InviteCodeDismissListener(this))
        getIBaseActivity().showFullWindowDialog(choosenTimeView)
        val parentView = choosenTimeView as ViewGroup
        val days = ArrayList<String>()
        for (i in 0..30) {
            days.add(String.format(getString(R.string.invite_code_expired_time_day), i))
        }
        days.add(getString(R.string.invite_code_expired_time_forever))
        val daysAdapter = ExpiryDayWheelAdapter(days)
        val hours = ArrayList<String>()
        for (i in 0..23) {
            hours.add(String.format(getString(R.string.invite_code_expired_time_hour), i))
        }
        val hoursAdapter = ExpiryHourWheelAdapter(hours)
        val miniutes = ArrayList<String>()
        for (i in 0..59) {
            miniutes.add(String.format(getString(R.string.invite_code_expired_time_minute), i))
        }
        val miniutesAdapter = ExpiryMinuteWheelAdapter(miniutes)
        val w1 = parentView.findViewById<WheelView>(R.id.w1)
        w1.adapter = daysAdapter
        w1.setTextColorCenter(resources.getColor(R.color.blue_3c))
        w1.setTextSize(15f)
        w1.currentItem = 0
        w1.setLineSpacingMultiplier(2.4f)
        w1.setItemsVisible(5)
        val w2 = parentView.findViewById<WheelView>(R.id.w2)
        w2.setTextColorCenter(resources.getColor(R.color.blue_3c))
        w2.setTextSize(15f)
        w2.adapter = hoursAdapter
        w2.currentItem = 0
        w2.setItemsVisible(5)
        w2.setLineSpacingMultiplier(2.4f)
        val w3 = parentView.findViewById<WheelView>(R.id.w3)
        w3.setTextColorCenter(resources.getColor(R.color.blue_3c))
        w3.setTextSize(15f)
        w3.setItemsVisible(5)
        w3.setLineSpacingMultiplier(2.4f)
        w3.adapter = miniutesAdapter
        // Starting the minute wheel at 30, with days and hours at 0, makes the dialog open on the
        // same 30 minutes as defaultExpiredTimeSpan.
        w3.currentItem = 30
        // The dialog root and its empty area share the dismiss listener. The confirm listener is
        // handed all three wheels.
        parentView.findViewById<View>(R.id.empty_area).setOnClickListener(InviteCodeDismissListener(this))
        parentView.findViewById<View>(R.id.tv_cancel).setOnClickListener(InviteCodeCancelClickListener(this))
        parentView.findViewById<View>(R.id.tv_ensure).setOnClickListener(InviteCodeExpiryClickListener(this,w1,w2,w3))
    }

    /**
     * Reacts only to ACTION_SECURITY_STATUS_CHANGED. It is registered in onCreate with a filter
     * for that action and unregistered in onDestroy.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BroadcastActions.ACTION_SECURITY_STATUS_CHANGED)
                refreshViewOnAUKeyStatusChange()
        }
    }

    /**
     * Shared by onCreate and onNewIntent. Each call rebinds the listeners, resets the expiry to 30
     * minutes from now and starts a new QR request, so a new intent discards any expiry picked
     * earlier.
     */
    private fun init() {
        val titleBackTv = findViewById<TextView>(R.id.tv_title_back)
        titleBackTv?.setOnClickListener(TitleBackClickListener(this))
        val imageView = findViewById<ImageView>(R.id.qr_code_img)
        imageView?.setOnLongClickListener(QrCodeLongClickListener(this))
        expiredTimestamp = System.currentTimeMillis() + defaultExpiredTimeSpan
        startGenerateQRCode()
        initButtonViews()
    }

    /**
     * Runs on every resume. With no current user it returns before updating the title colors. The
     * suggestion format takes four arguments: nickname, app name, app name, nickname.
     */
    private fun refreshView() {
        val user = UserManager.getInstance().getUserMe()
        if (user == null) {
            Logger.w(TAG, "user me is null")
            return
        }
        val userName = user.nickName
        userName?.let {name ->
            val nameTv = findViewById<TextView>(R.id.nick_name_txt)
            nameTv!!.text = name
        }
        val txt = findViewById<TextView>(R.id.tv_invite_code_suggest)
        txt?.let {
            val suggest = getString(R.string.invite_code_suggest)
            val content = String.format(suggest, userName, AKApplication.getAppName(),AKApplication.getAppName(),userName)
            it.text = content
        }
        refreshViewOnAUKeyStatusChange()
    }

    internal fun startGenerateQRCode() {
        // The female drawable is used only when gender is exactly "Female". Any other value, or a
        // missing user, keeps the male drawable.
        var imageRes = R.drawable.ic_default_male
        val me = UserManager.getInstance().getUserMe()
        val headUrl = me?.headImgThumb
        me?.let {
            if ("Female" == it.gender) {
                imageRes = R.drawable.ic_default_female
            } else
                imageRes = R.drawable.ic_default_male
        }
        // Glide loads the avatar only when a thumbnail path exists, resolved to a full download
        // URL. A failed load shows the gender fallback.
        if (!TextUtils.isEmpty(headUrl)){
            val fullDownloadUrl = ChatUtils.getDownloadUrl(headUrl)
            val options = RequestOptions()
            options.error(imageRes)
            Glide.with(this).asBitmap().load(fullDownloadUrl).apply(options).into(findViewById<CircleImageView>(R.id.avatar_img))
        }
        val builder = StringBuilder()

        builder.append("https://")
        builder.append(AppConfigManager.getInstance().ossCenterHost)
        try {
            val okHttpClient = OkHttpUtil.getOkHttpClientBuilder(builder.toString(),AppConfigManager.getInstance().accessToken,false).build()
            val retrofit = Retrofit.Builder()
                    .baseUrl(builder.toString())
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            val queryPublishUrl = retrofit.create(InviteApi::class.java)
            val pars = HashMap<String,String>()
            pars["device_type"] = "Android"
            pars["module"] = ""
            pars["product_type"] = "enterprise"
            val publishUrlRequest = queryPublishUrl.getPublishUrl(pars)
            // subscribeOn(io) runs the HTTP call on an IO thread, and the first observeOn(io)
            // keeps the InviteQrCodeMapper step there. The last observeOn delivers results to
            // InviteCodeBitmapObserver on the main thread.
            publishUrlRequest.observeOn(Schedulers.io()).flatMap(InviteQrCodeMapper(this))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(InviteCodeBitmapObserver(this))
        } catch (e: Exception) {
            Logger.e(TAG, "startGenerateQRCode exception")
            ChatUtils.logException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, since window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invitecode_layout)
        var iFilter = IntentFilter()
        iFilter.addAction(BroadcastActions.ACTION_SECURITY_STATUS_CHANGED)
        registerReceiver(receiver,iFilter)
        EventBus.getDefault().register(this)
        init()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
        // Frees the QR pixels. Nothing may draw mBitmap after this point.
        if (mBitmap != null)
            mBitmap!!.recycle()
        super.onDestroy()
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so it can
     * touch views directly. The event's fields are not read; it uses mBitmap and expiredTimestamp
     * as they stand.
     */
    fun onEventMainThread(event: GenerateQRCodeFinishEvent) {
        if (mBitmap != null) {
            findViewById<ImageView>(R.id.qr_code_img).setImageBitmap(mBitmap)
            var expiredtime = getString(R.string.invite_code_expired_time_forever)
            // Example: a timestamp 1,800,000 ms after now prints that moment in the
            // yyyy_mm_dd_hh_mm2 pattern, while -1 keeps the forever label.
            if (expiredTimestamp != (-1).toLong()){
                expiredtime = DateUtil.getDate(expiredTimestamp,getString(R.string.yyyy_mm_dd_hh_mm2))
            }
            findViewById<TextView>(R.id.tv_invite_code_expired_time)?.let {
                it.text = String.format(getString(R.string.invite_code_expired_time), expiredtime)
            }
        } else
            Logger.w(TAG, "bitmap is null ,not set qrcode")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent before init rebuilds the
        // code.
        setIntent(intent)
        init()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A restored instance closes at once instead of rebuilding its state from the bundle.
        finish()
    }

    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Returns a successful PublishResponse (returnCode 0, fixed publish URL) as a one-item
     * Observable, without any network call.
     */
    fun queryPublishUrlTest(): Observable<InviteApi.PublishResponse> {
        val publishUrlInfo = InviteApi.PublishResponse()
        publishUrlInfo.returnCode = 0
        publishUrlInfo.description = "success"
        val publishData = InviteApi.PublishInfo()
        publishData.publishurl = "http://download.example/79816567444"
        publishUrlInfo.publishinfo = publishData
        return Observable.just(publishUrlInfo)
    }

    /**
     * Wires the save, save-bp, share and set-time controls. It then shows the save/transmit row
     * and hides the bp row, so only one of the two is visible.
     */
    private fun initButtonViews(){
        findViewById<Button>(R.id.btn_save).setOnClickListener(SaveClickListener(this))
        findViewById<Button>(R.id.btn_save_bp).setOnClickListener(SaveBpClickListener(this))
        findViewById<Button>(R.id.btn_share).setOnClickListener(ShareClickListener(this))
        findViewById<ImageView>(R.id.iv_set_time).setOnClickListener(SetTimeClickListener(this))
        val saveTransmitRow = findViewById<LinearLayout>(R.id.ll_save_transmit)
        saveTransmitRow.visibility = View.VISIBLE
        val saveTransmitBpRow = findViewById<LinearLayout>(R.id.ll_save_transmit_bp)
        saveTransmitBpRow.visibility = View.GONE
    }

    /**
     * 获取一个 View 的缓存视图
     */
    private fun getCacheBitmapFromView(view: View): Bitmap {
        // The bitmap matches the view's current size, so the view must be laid out. A zero width
        // or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = view.background
        // Paints the view's background, or plain white when it has none, so the ARGB_8888 image is
        // not transparent behind the card.
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }
}
