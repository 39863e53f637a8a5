/*
 * Keeps the launcher pager's counter one-based and shows the start button only on the last page,
 * attaching a StartButtonClickListener that reaches the activity through this listener. Scroll
 * offsets are only logged.
 */
package app.im.ui.activity

import ak.view.ViewUtils
import ak.im.R
import ak.im.utils.Logger
import android.annotation.SuppressLint
import android.widget.Button
import androidx.viewpager.widget.ViewPager

class AKeyPageChangeListener(val activity: AKeyLauncherActivity):ViewPager.OnPageChangeListener{
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        Logger.i(AKeyLauncherActivity.TAG,"position:$position,p-offset:$positionOffset,offset-pixels:$positionOffsetPixels")
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onPageSelected(position: Int) {
        val size=activity.pages.size
        activity.indexText?.text=activity.getString(R.string.image_select_cursor,position+1,size)
        // With 3 pages, position 2 shows the button and the counter reads 3 of 3; positions 0 and
        // 1 hide it again, so swiping back off the last page removes it.
        if (position==size-1){
            val startButton=activity.findViewById<Button>(R.id.start_use_btn)!!
            ViewUtils.visible(startButton)
            startButton.setOnClickListener(StartButtonClickListener(this))
        }else{
            ViewUtils.gone(activity.findViewById<Button>(R.id.start_use_btn))
        }
    }
}
