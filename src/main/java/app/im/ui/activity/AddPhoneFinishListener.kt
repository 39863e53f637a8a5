/*
 * Click handler that closes AddPhoneActivity when its view is tapped.
 */
package app.im.ui.activity

import android.view.View

class AddPhoneFinishListener(private val activity: AddPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
