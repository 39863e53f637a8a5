/*
 * Error consumer that shows the throwable's message as a toast on the host.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

class ToastErrorConsumer(private val activity: AlertDialogHost) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        activity.showToast(e.message)
    }
}
