/*
 * Switches the sign-in rank screen to the cumulative tab. It shows a progress dialog, reloads list
 * data of type 1, shows the cumulative view, hides the continuous view and highlights the
 * cumulative label while greying the other.
 */
package app.im.ui.activity

import ak.im.R
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

class SignCumulativeClickListener(val activity:SignRankListActivity):View.OnClickListener {
    override fun onClick(v: View) {
        val view = activity.findViewById<View>(R.id.sign_cumulative_view)

        // Clicking the tab that is already visible does nothing, so no reload or extra dialog
        // happens.
        if(view.visibility != View.VISIBLE) {
            activity.iBaseActivity.showPGDialog("")
            activity.initListData(1)
            activity.visible(activity.findViewById(R.id.sign_cumulative_view))
            activity.gone(activity.findViewById(R.id.sign_continu_view))
            activity.findViewById<TextView>(R.id.sign_continu).setTextColor(ContextCompat.getColor(activity, R.color.gray_99))
            activity.findViewById<TextView>(R.id.sign_cumulative).setTextColor(ContextCompat.getColor(activity, R.color.black_33))
        }
    }
}
