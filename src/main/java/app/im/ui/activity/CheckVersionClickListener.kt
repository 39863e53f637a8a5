/*
 * Handles a click by opening AboutAPPActivity from the held activity, passing a purpose extra of
 * check_app_ver.
 */
package app.im.ui.activity

import app.ui.activity.settings.AboutAPPActivity
import android.content.Intent
import android.view.View

class CheckVersionClickListener(private val activity: AKeyLauncherActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        val intent = Intent(activity, AboutAPPActivity::class.java)
        intent.putExtra("purpose", "check_app_ver")
        activity.startActivity(intent)
    }

}
