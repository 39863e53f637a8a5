/*
 * Gives the presenter the screen's base activity, its Activity and the shown user, which may be
 * null.
 */
package ak.im.ui.view.contract

import ak.im.module.User
import app.im.ui.activity.IBaseActivity
import android.app.Activity

/**
 * The profile screen as its presenter sees it.
 */
interface UserInfoView {
    fun getIBase(): IBaseActivity
    fun getmUser(): User?
    fun getActivity(): Activity
}
