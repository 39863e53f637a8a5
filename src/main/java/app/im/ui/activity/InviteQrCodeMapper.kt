/*
 * Maps an invite publish response to an Observable of QR code bitmaps built from the activity's
 * content for the published URL.
 */
package app.im.ui.activity

import ak.api.InviteApi
import ak.im.utils.QRCodeUtils

import android.graphics.Bitmap

import io.reactivex.Observable
import io.reactivex.functions.Function

class InviteQrCodeMapper(private val activity:InviteCodeActivity):Function<InviteApi.PublishResponse,Observable<Bitmap>> {
    override fun apply(t: InviteApi.PublishResponse): Observable<Bitmap> {
        return if (t.returnCode == 0) {
            QRCodeUtils.getQRCode(activity.getQRCodeContent(t.publishinfo.publishurl))
        } else {
            // Any nonzero return code yields an error without a message.
            Observable.error(Throwable())
        }
    }
}
