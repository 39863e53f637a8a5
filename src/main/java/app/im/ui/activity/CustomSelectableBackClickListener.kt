/*
 * Routes a click on the back view to the activity's normal back handling.
 */
package app.im.ui.activity

import android.view.View

class CustomSelectableBackClickListener(private val activity:CustomSelectableActivity):View.OnClickListener{
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
