/*
 * Click handler that closes ChooseEnterpriseActivity when its view is tapped.
 */
package app.im.ui.activity

import android.view.View

class ChooseEnterpriseFinishListener(private val activity: ChooseEnterpriseActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
