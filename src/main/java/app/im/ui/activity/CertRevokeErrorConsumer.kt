/*
 * On revoke failure, only closes the progress dialog; the error is not shown.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class CertRevokeErrorConsumer(private val parent: CertRevokeClickListener) :Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        parent.activity.iBaseActivity.dismissPGDialog()
    }
}
