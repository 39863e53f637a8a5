/*
 * Click listener that finishes ModifyPasswordActivity on any click.
 */
package app.im.ui.activity

import android.view.View

internal class FinishClickListener(private val activity: ModifyPasswordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
