/*
 * Click handler that closes SignRankListActivity when its view is tapped.
 */
package app.im.ui.activity

import android.view.View

class SignRankFinishListener(private val activity: SignRankListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
