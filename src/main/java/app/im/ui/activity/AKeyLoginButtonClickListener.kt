/*
 * Click handler bound to one AKeyLauncherActivity for its whole life, so a tap on its button
 * reaches launchAKey.
 */
package app.im.ui.activity

import android.view.View

internal class AKeyLoginButtonClickListener(private val activity: AKeyLauncherActivity) : View.OnClickListener {

    /**
     * Forwards the click to launchAKey with no checks of its own.
     */
    override fun onClick(v: View) {
        activity.launchAKey()
    }
}
