/*
 * When a reset-password request fails, re-enables the next button that PhoneSubmitClickListener
 * disabled and passes the error to the activity's handleError.
 */
package app.im.ui.activity

import ak.im.R
import android.widget.Button
import io.reactivex.functions.Consumer

class InputPhoneErrorHandler(private val listener:PhoneSubmitClickListener) :Consumer<Throwable>{
    override fun accept(e: Throwable) {
        val nextButton=listener.activity.findViewById<Button>(R.id.nextStep)
        nextButton.isEnabled=true
        e.printStackTrace()
        listener.activity.handleError(e)
    }

}
