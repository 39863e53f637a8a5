/*
 * Supplies ViewPager pages for the photos held by the preview activity, one view per photo. GIF
 * files are shown in a PhotoView loaded through AvatarManager. Other files are shown in a
 * SubsamplingScaleImageView that toggles the title bars on tap. Each page's view also serves as
 * its key object.
 */
package app.im.ui.activity

import ak.im.sdk.manager.AvatarManager
import ak.im.utils.AvatarPathUtils
import ak.im.utils.Logger
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView

/**
 * 图片查看适配器
 */
internal class ImagePreviewAdapter(private val activity:ImageSelectPreviewActivity) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key returned by instantiateItem is the view itself, so it can be removed directly.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return this.activity.photos.size
    }

    /**
     * * 创建每个页面
     */
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val item = this.activity.photos[position]
        var view: View? = null
        val filePath = item.mFile.absolutePath
        // GIFs load through AvatarManager with a loading placeholder. Only the non-GIF branch
        // attaches the activity's click listener and the scaled-view setup.
        if (AvatarPathUtils.isGifImage(filePath)) {
            val gifView = PhotoView(container.context)
            view = gifView
            container.addView(view)
            AvatarManager.getInstance().displayImage(item.mFile.absolutePath, ak.im.R.drawable.image_loading, gifView)
        } else {
            val photoView = SubsamplingScaleImageView(container.context)
            view = photoView
            container.addView(view)
            Logger.i("ImageSelectPreviewActivity", "instantiate item,file:" + filePath)
            photoView.setImage(ImageSource.uri(filePath))
            view.setOnClickListener(activity.clickListener)
            AvatarPathUtils.configScaledImageView(photoView)
        }
        return view
    }

    /**
     * 判断View是否指向一个Object对象。
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // This identity check matches instantiateItem, which returns the page view as its own key.
        return view === `object`
    }

}
