package ak.im.ui.view.contract

import ak.im.module.User
import app.im.ui.activity.BaseActivity2
import android.app.Activity

/**
 * The profile screen as its presenter sees it.
 */
interface UserInfoView {
    fun getIBase(): BaseActivity2
    fun getmUser(): User?
    fun getActivity(): Activity
}
