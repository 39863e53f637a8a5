/*
 * RxJava error handler: logs the throwable through ChatUtils, then closes the owner activity's
 * progress dialog.
 */
package app.im.ui.activity

import ak.im.utils.ChatUtils

import io.reactivex.functions.Consumer

internal class ExceptionDismissHandler<T>(private val owner: ErrorOwner) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        ChatUtils.logException(throwable)
        owner.activity.iBaseActivity.dismissPGDialog()
    }

}
