/*
 * Confirm button on the image grid: it shows a progress dialog, runs ImageGridConfirmMapper on an
 * io thread, and hands the result to ImageGridConfirmConsumer on the main thread, bound to the
 * activity's lifecycle through autodispose.
 */
package app.im.ui.activity

import ak.im.R

import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ImageGridConfirmClickListener(val activity: ImageGridViewActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // In QR-code pick mode, more than one selected image is rejected with a toast before any
        // work starts.
        if ("select_a_qr_code_img" == activity.pickType) {
            val selectedP = activity.selection!!.selectedImagePathList
            if (selectedP.size > 1) {
                //hide progressDialog
                activity.iBaseActivity.dismissPGDialog()
                activity.iBaseActivity.showToast(activity.getString(R.string.only_a_qr_img_for_scan))
                return
            }
        }
        activity.iBaseActivity.showPGDialog(R.string.please_wait)
        Observable.just("load").map(ImageGridConfirmMapper(this))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(activity.bindAutoDispose()).subscribe(ImageGridConfirmConsumer(this))
    }
}
