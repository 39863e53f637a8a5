package ak.im.ui.view.contract

import ak.im.module.OrganizationBean
import app.im.ui.activity.BaseActivity2
import com.uber.autodispose.AutoDisposeConverter
import java.util.ArrayList

/**
 * The org tree screen as its presenter sees it.
 */
interface OrgSelectView {
    fun getIBaseActivity(): BaseActivity2
    fun refreshViewAfterQuerySuccess(orgs: ArrayList<OrganizationBean>)
    fun refreshViewAfterQueryFailed()
    fun finishActivity()
    fun <T> bindAutoDispose(): AutoDisposeConverter<T>
}
