/*
 * Starts the activity's enterprise search on click; the clicked view itself is not used.
 */
package app.im.ui.activity

import android.view.View

class ChooseEnterpriseClickListener(val activity: ChooseEnterpriseActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.searchEnterprise()
    }
}
