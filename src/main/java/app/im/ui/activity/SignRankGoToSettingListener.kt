/*
 * Click handler that opens settings for the group held in SignRankListActivity.mGroup.
 */
package app.im.ui.activity

import android.view.View

class SignRankGoToSettingListener(private val activity: SignRankListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.goToSetting(SignRankListActivity.mGroup)
    }
}
