/*
 * Contract for an enterprise lookup: callers show and dismiss a query dialog, toggle the select
 * and server-info views, and report success with an EnterpriseInfo or failure with a message.
 */
package ak.im.ui.view.contract

import ak.im.module.EnterpriseInfo
import app.im.ui.activity.IBaseActivity

interface EnterpriseQueryView {
    fun hint(msg: String)

    fun showQueryDialog()

    fun hideSelectView()

    fun displaySelectView()

    fun dismissQueryDialog()

    fun queryEnterpriseSuccess(info: EnterpriseInfo)

    fun displayServerInfoView(info: EnterpriseInfo)

    fun queryEnterpriseFail(msg: String)

    fun destroy()

    fun hideServerInfoView()

    val iBase: IBaseActivity

    fun showTrialServer()

    fun initView()
}
