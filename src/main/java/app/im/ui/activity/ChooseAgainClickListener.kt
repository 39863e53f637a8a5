/*
 * Asks the activity's presenter to restart enterprise selection when the view is clicked.
 */
package app.im.ui.activity

import android.view.View

class ChooseAgainClickListener(val activity:ChooseEnterpriseActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        activity.mPresenter.chooseEnterpriseAgain()
    }
}
