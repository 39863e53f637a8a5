/*
 * Builds one PhotoItem per path passed in and seeds the SelectedAdapter's list with every path, so
 * every picture starts out kept. The pager and the check box share their state through that
 * adapter. Each page change sets current and then re-reads the box from selected, and a change of
 * the box edits selected for current. What goes back to the caller is the selected list as it
 * stands on leaving, in the order the pictures were kept.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AvatarManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.File

/** A picture to preview. */
class PhotoItem(val mFile: File)

/**
 * The chosen pictures ("image_paths") on the whole screen, one a page: a tap hides or shows the
 * bars, the check box keeps or drops the picture shown, the strip at the bottom lists those kept.
 * Back or "Done" returns the kept paths ("image_paths").
 */
class ImageSelectPreviewActivity : SwipeBackActivity() {
    /**
     * Filled once in onCreate; page positions in the pager index this list.
     */
    val photos = ArrayList<PhotoItem>()
    val clickListener: View.OnClickListener = ImagePreviewClickListener(this)
    var isTitleHidden = false
    var titleLayout: View? = null
    /**
     * Measured after the first layout pass (see the post in onCreate); 0 until then.
     */
    var titleHeight = 0
    var bottomHeight = 0
    var statusBarHeight = 0
    var mAdapter: SelectedAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select_preview)
        // Paths keep the intent's order, and that order becomes both the page order and the
        // strip's starting order.
        intent.getStringArrayListExtra("image_paths")?.forEach { photos.add(PhotoItem(File(it))) }
        titleLayout = findViewById(R.id.main_head)
        findViewById<View>(R.id.tv_title_back).setOnClickListener { onBackPressed() }
        // The "Done" button and back go through the same path, so both return the kept paths with
        // RESULT_OK.
        findViewById<View>(R.id.tv_title_right).setOnClickListener { onBackPressed() }
        val adapter = SelectedAdapter()
        adapter.selected.addAll(photos.map { it.mFile.path })
        mAdapter = adapter
        val strip = findViewById<RecyclerView>(R.id.selectedRV)
        strip.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        strip.adapter = adapter
        val check = findViewById<CheckBox>(R.id.cb_select)
        val pager = findViewById<ViewPager>(R.id.image_pager)
        pager.adapter = ImagePreviewAdapter(this)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })
        // The pager does not report its first page as a change, so page 0 is shown by hand. This
        // runs before the check-box listener is set on the next line, so setting the box here
        // cannot edit selected.
        showPage(0)
        check.setOnCheckedChangeListener(PreviewCheckedChangeListener(this))
        // Heights are only known after layout, so they are read in a posted runnable instead of
        // directly in onCreate.
        titleLayout!!.post {
            titleHeight = titleLayout!!.height
            bottomHeight = findViewById<View>(R.id.bottomLayout).height
        }
        refreshSelectedCount()
    }

    private fun showPage(position: Int) {
        // current is set before the box is read, because the next lines compare it with selected.
        // Example: position 2 of 5 photos sets the title to "3/5".
        mAdapter!!.current = photos[position].mFile.path
        findViewById<TextView>(R.id.tv_title).text = "${position + 1}/${photos.size}"
        // A CompoundButton only calls its listener when the checked state really changes. With
        // current already updated, whatever that listener does acts on the new page's path.
        findViewById<CheckBox>(R.id.cb_select).isChecked = mAdapter!!.current in mAdapter!!.selected
    }

    fun refreshSelectedCount() {
        findViewById<TextView>(R.id.tv_title_right).text = getString(R.string.image_done_x, mAdapter!!.selectedCount)
    }

    override fun onBackPressed() {
        // A copy is returned, so the adapter's list and the result do not share state after
        // finish.
        setResult(RESULT_OK, Intent().putStringArrayListExtra("image_paths", ArrayList(mAdapter!!.selected)))
        finish()
    }

    /** The strip of the kept pictures; `current` is the one the pager shows. */
    inner class SelectedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Paths in the order they were kept. Unchecking and checking a picture again moves it to
         * the end.
         */
        val selected = ArrayList<String>()
        var current = ""
        val selectedCount get() = selected.size

        fun notifyCurrentItemSelectedStatusIsChanged(isChecked: Boolean) {
            // Example: checking a path already in the list adds nothing, so there are no
            // duplicates; unchecking removes it, and removing an absent path changes nothing.
            if (isChecked && current !in selected) selected.add(current) else if (!isChecked) selected.remove(current)
            // The whole strip is redrawn, because the position that changed is not tracked.
            notifyDataSetChanged()
        }

        override fun getItemCount() = selected.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // Square cells, each as wide as the strip is high.
            image.layoutParams = RecyclerView.LayoutParams(parent.height, parent.height)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Loads each kept picture by its path, with a placeholder shown until the image is
            // ready.
            AvatarManager.getInstance().displayImage(selected[position], R.drawable.image_loading, holder.itemView as ImageView)
        }
    }
}
