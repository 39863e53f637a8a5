/*
 * Lets the presenter push the folder list, a capacity pair of longs and a name-check tip to the
 * screen, and reach its base activity.
 */
package ak.im.ui.view.contract

import ak.im.module.ClassifyItem
import app.im.ui.activity.IBaseActivity

/** The cloud drive's folders screen, as MiyunClassifyPresenter drives it. */
interface MiyunClassifyView {
    fun refreshListView(list: ArrayList<ClassifyItem>)

    fun refreshMiyunCapacity(capacity: Map.Entry<Long, Long>)

    fun refreshNameCheckTips(show: Boolean, tip: String?)

    fun getIBase(): IBaseActivity
}
