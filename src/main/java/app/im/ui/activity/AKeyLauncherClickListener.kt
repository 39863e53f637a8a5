/*
 * Starts a new LauncherTask of type TYPE_AKEY_LAUNCH for the given activity each time the bound
 * view is clicked.
 */
package app.im.ui.activity

import ak.worker.LauncherTask
import android.view.View

internal class AKeyLauncherClickListener(internal val activity:AKeyLauncherActivity):View.OnClickListener {
    override fun onClick(v: View?) {
        LauncherTask(activity, LauncherTask.TYPE_AKEY_LAUNCH, false,true, true)
                .start()
    }
}
