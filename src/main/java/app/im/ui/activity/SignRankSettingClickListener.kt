/*
 * Passes the click to SignRankListActivity.goToSetting with the group held in that activity's
 * shared mGroup field.
 */
package app.im.ui.activity

import android.view.View

/**
 * "Turn sign-in on" on the closed rank list: opens the group's sign-in settings.
 */
class SignRankSettingClickListener(private val activity: SignRankListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.goToSetting(SignRankListActivity.mGroup)
    }
}
