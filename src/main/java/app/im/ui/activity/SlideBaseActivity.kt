/*
 * Base activity that adds swipe-back support. In onCreate, an SBHelper clears the window
 * background and inflates a SwipeBackLayout from R.layout.base; in onPostCreate, the layout is
 * attached to the activity, after a subclass's onCreate has set its content. findViewById falls
 * back to that layout. Subclasses also get gone and visible extension functions and a showToast
 * that forwards to iBaseActivity. mHelper is set only in onCreate, so the swipe methods throw if
 * they are called earlier.
 */
package app.im.ui.activity

import ak.im.R
import app.ui.view.CapacityFormatter
import app.ui.view.SwipeBackLayout
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes

open class SlideBaseActivity : BaseActivity(), SwipeBackActivityBase {
    private lateinit var mHelper: SBHelper
    /**
     * Views missing from the content view are looked up in the swipe layout. mHelper is set only
     * in onCreate, so a miss before that throws. Like Activity.findViewById, a miss in both gives
     * null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(@IdRes id: Int): T {
        var v = super.findViewById<T>(id)
        if(v==null) {
            v = mHelper.findViewById(id)
        }
        return v as T
    }

    override fun getSwipeBackLayout(): SwipeBackLayout {
        return mHelper.swipeBackLayout
    }
    fun View.gone(){
        visibility = View.GONE
    }
    class SBHelper(internal val mActivity:Activity){
        lateinit var swipeBackLayout: SwipeBackLayout
        fun <T : View> findViewById(@IdRes id: Int): T? {
            return swipeBackLayout.findViewById(id)
        }
        fun onActivityCreate(){
            // Colour 0x00000000 is fully transparent in ARGB. Together with clearing the decor
            // view's background, this leaves the window with no background of its own.
            mActivity.window.setBackgroundDrawable(ColorDrawable(0x00000000))
            mActivity.window.decorView.background = null;
            // The layout is inflated with no parent, so layout params from its root are not
            // applied here.
            swipeBackLayout = LayoutInflater.from(mActivity).inflate(R.layout.base,null) as SwipeBackLayout
            swipeBackLayout.addSwipeListener(SwipeBackListener(this))
        }
        fun onPostCreate(){
            swipeBackLayout.attachToActivity(mActivity)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHelper = SBHelper(this)
        mHelper.onActivityCreate()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mHelper.onPostCreate()
    }

    /**
     * The activity is made translucent before the scroll starts; the layout then performs the
     * finishing scroll.
     */
    override fun scrollToFinishActivity() {
        CapacityFormatter.convertActivityToTranslucent(this)
        swipeBackLayout.scrollToFinishActivity()
    }

    override fun setSwipeBackEnable(enable: Boolean) {
        swipeBackLayout.setEnableGesture(enable)
    }
    fun View.visible(){
        visibility = View.VISIBLE
    }
    open fun showToast(content:String?){
        iBaseActivity.showToast(content)
    }
}
