package app.im.ui.activity

import android.view.View

/**
 * Finishes the sign detail activity when the view is clicked.
 */
class SignDetailFinishClickListener(private val activity:SignDetailActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
