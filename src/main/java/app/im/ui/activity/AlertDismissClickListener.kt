/*
 * Click handler that closes the alert dialog through the activity reached from its
 * AddPhoneSearchConsumer holder.
 */
package app.im.ui.activity

import android.view.View

internal class AlertDismissClickListener(val parentHolder: AddPhoneSearchConsumer):View.OnClickListener {
    override fun onClick(v: View?) {
        parentHolder.activity.iBaseActivity.dismissAlertDialog()
    }
}
