/*
 * Opens country selection from the phone input screen through ChatUtils when the view is clicked.
 */
package app.im.ui.activity

import ak.im.utils.ChatUtils
import android.view.View

class CountryPickClickListener(val activity:InputPhoneActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        ChatUtils.startSelectCountry(activity)
    }

}
