/*
 * Closes the certificate management screen when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

internal class CertManageCloseListener(private val activity: CertManageActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
