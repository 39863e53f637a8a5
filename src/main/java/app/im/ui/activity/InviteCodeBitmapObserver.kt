/*
 * Receives the QR code bitmap generated for the invite code screen and hands it to the activity. A
 * progress dialog covers the wait from subscription until a bitmap or an error arrives. The result
 * is stored in mBitmap, and both a missing bitmap and an error end in the same server error toast.
 */
package app.im.ui.activity

import ak.event.GenerateQRCodeFinishEvent
import ak.event.ToastEventFactory
import ak.im.R
import ak.im.utils.EventBusUtils
import ak.im.utils.Logger
import ak.im.utils.ResourceUtils
import ak.rx.BaseObserver
import android.graphics.Bitmap
import de.greenrobot.event.EventBus
import io.reactivex.disposables.Disposable

/**
 * 成员的二维码bitmap处理
 */
class InviteCodeBitmapObserver(private val activity: InviteCodeActivity) : BaseObserver<Bitmap>() {
    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        // The dialog is raised after super.onSubscribe. onNext and onError both dismiss it, while
        // onComplete leaves it alone.
        activity.iBaseActivity.showPGDialog(null, activity.getString(R.string.please_wait), true)
    }

    override fun onNext(bitmap: Bitmap) {
        activity.iBaseActivity.dismissPGDialog()
        activity.mBitmap=bitmap
        // A ready bitmap is announced by GenerateQRCodeFinishEvent; otherwise the user gets a server error
        // toast.
        if (activity.mBitmap!=null){
            EventBus.getDefault().post(GenerateQRCodeFinishEvent())
        }else{
            Logger.w(InviteCodeActivity.TAG,"bitmap is null ")
            EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.server_error_try_later)))
        }
    }

    override fun onError(e: Throwable) {
        activity.iBaseActivity.dismissPGDialog()
        // Every error gets the same generic toast as a null bitmap.
        Logger.w(InviteCodeActivity.TAG,"onError ")
        //TODO 处理出错信息
        EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(ResourceUtils.getStrByResId(R.string.server_error_try_later)))
    }

    override fun onComplete() {}
}
