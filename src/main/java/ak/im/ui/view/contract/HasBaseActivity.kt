package ak.im.ui.view.contract

import app.im.ui.activity.BaseActivity2

/**
 * Exposes the hosting BaseActivity2 through a view contract.
 */
interface HasBaseActivity {
    /**
     * Activity对象
     * */
    fun getIBaseActivity(): BaseActivity2
}
