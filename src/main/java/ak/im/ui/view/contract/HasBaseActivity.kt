package ak.im.ui.view.contract

import app.im.ui.activity.IBaseActivity

/**
 * Exposes the hosting IBaseActivity through a view contract.
 */
interface HasBaseActivity {
    /**
     * Activity对象
     * */
    fun getIBaseActivity(): IBaseActivity
}
