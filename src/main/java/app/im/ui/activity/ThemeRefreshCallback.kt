/*
 * Recolors the image grid's title bar when the theme refresh action fires, choosing either the
 * sec_ or the unsec_ set of colors and drawables.
 */
package app.im.ui.activity

import ak.application.AKApplication
import ak.im.R
import ak.im.listener.ActionCallback
import ak.im.sdk.manager.AKeyManager

import android.view.View

import androidx.core.content.ContextCompat

class ThemeRefreshCallback(private val activity: ImageGridViewActivity) : ActionCallback {

    override fun callback() {
        // isNotSecurity is true when AKeyManager.isSecurity() is true or the app has not logged
        // in; in that case the sec_ resources apply, otherwise the unsec_ ones do.
        val isNotSecurity = AKeyManager.isSecurity() || !AKApplication.isAppHadLogin()
        if (!isNotSecurity) {
            // Every view is null-checked, so missing views are skipped; headView and rightText
            // take a selector drawable while main_head takes a flat color.
            activity.findViewById<View>(R.id.main_head)?.setBackgroundColor(ContextCompat.getColor(activity, R.color.unsec_title_unpress))
            activity.headView?.setBackgroundResource(R.drawable.unsec_title_selector)
            activity.rightText?.setBackgroundResource(R.drawable.unsec_title_selector)
            activity.titleText?.setTextColor(ContextCompat.getColor(activity, R.color.unsec_title_txt_color))
            activity.rightText?.setTextColor(ContextCompat.getColor(activity, R.color.unsec_title_txt_color))
        } else {
            activity.findViewById<View>(R.id.main_head)?.setBackgroundColor(ContextCompat.getColor(activity, R.color.sec_title_unpress))
            activity.headView?.setBackgroundResource(R.drawable.sec_title_selector)
            activity.rightText?.setBackgroundResource(R.drawable.sec_title_selector)
            activity.titleText?.setTextColor(ContextCompat.getColor(activity, R.color.sec_title_txt_color))
            activity.rightText?.setTextColor(ContextCompat.getColor(activity, R.color.sec_title_txt_color))
        }
    }
}
