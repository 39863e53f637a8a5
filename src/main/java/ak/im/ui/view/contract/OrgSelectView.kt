/*
 * Lets the presenter report a query's result and close the screen; bindAutoDispose gives it an
 * AutoDispose converter so its subscriptions end with the screen.
 */
package ak.im.ui.view.contract

import ak.im.module.OrganizationBean
import app.im.ui.activity.IBaseActivity
import com.uber.autodispose.AutoDisposeConverter
import java.util.ArrayList

/**
 * The org tree screen as its presenter sees it.
 */
interface OrgSelectView {
    fun getIBaseActivity(): IBaseActivity
    fun refreshViewAfterQuerySuccess(orgs: ArrayList<OrganizationBean>)
    fun refreshViewAfterQueryFailed()
    fun finishActivity()
    fun <T> bindAutoDispose(): AutoDisposeConverter<T>
}
