/*
 * Click listener that calls the launcher activity's launch() on every click.
 */
package app.im.ui.activity

import android.view.View

internal class LauncherClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.launch()
    }
}
