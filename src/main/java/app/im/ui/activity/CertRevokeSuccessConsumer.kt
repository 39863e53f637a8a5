/*
 * Handles a finished revoke call: closes the progress dialog, then refreshes the certificate list
 * or toasts the returned message.
 */
package app.im.ui.activity

import com.sxca.mybsdk.vo.Result
import io.reactivex.functions.Consumer

class CertRevokeSuccessConsumer(private val parent: CertRevokeClickListener):Consumer<Result> {
    override fun accept(t: Result) {
        parent.activity.iBaseActivity.dismissPGDialog()
        val resultCode:String?=t.resultCode
        // Only the code "0" counts as success; a null or any other code shows the toast.
        if ("0"==resultCode){
            parent.activity.refreshCerts(false)
        }else {
            parent.activity.iBaseActivity.showToast(t.resultValue)
        }
    }

}
