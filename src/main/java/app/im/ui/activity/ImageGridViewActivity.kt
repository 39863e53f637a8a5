/*
 * Lets the user tick pictures in a grid and return their paths. onCreate builds the grid and title
 * bar, then scans the gallery off the main thread with ImageScanMapper; once the scan is done, the
 * grid shows all pictures and the folder popup is built. Choosing a folder loads it through
 * DirectoryMapper, and the preview screen can drop chosen pictures. The selection lives in the
 * adapter's ordered list, which Done copies out.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.DirectoryInfo
import ak.im.sdk.manager.AvatarManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Picks pictures from the gallery (MediaStore): all of them newest first, or one folder's, chosen
 * in a popup; "Done" returns the chosen paths ("image_paths"). Purpose "select_a_qr_code_img"
 * allows one picture only.
 */
class ImageGridViewActivity : SwipeBackActivity() {
    var pickType: String? = null
    var selection: ImageGridAdapter? = null
    /**
     * A chosen folder's pictures are shown from this list once DirectoryMapper has run.
     */
    var dirItems: List<String> = ArrayList()
    val dirList = ArrayList<DirectoryInfo>()
    /**
     * imagePaths, totalCount and dirList are read only after the scan, for the "all" entry and the
     * folder rows.
     */
    val imagePaths = ArrayList<String>()
    var totalCount = 0
    var popupWindow: PopupWindow? = null
    var headView: View? = null
    var rightText: TextView? = null
    var titleText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_grid)
        pickType = intent.getStringExtra("purpose")
        headView = findViewById(R.id.tv_title_back)
        titleText = findViewById(R.id.tv_title)
        rightText = findViewById(R.id.tv_title_right)
        headView!!.setOnClickListener { finish() }
        rightText!!.setOnClickListener(ImageGridConfirmClickListener(this))
        // The theme is applied now, and again each time secure mode is switched.
        val theme = ThemeRefreshCallback(this)
        theme.callback()
        iBaseActivity.registerSecurityChangedListener { theme.callback() }
        selection = ImageGridAdapter()
        findViewById<GridView>(R.id.image_grid).adapter = selection
        findViewById<View>(R.id.tv_dir_name).setOnClickListener(PopupShowClickListener(this))
        findViewById<View>(R.id.tv_preview).setOnClickListener {
            if (selection!!.selectedImagePathList.isNotEmpty()) {
                // Preview gets the chosen paths in the order they were chosen; nothing opens while
                // none are chosen.
                startActivityForResult(Intent(this, ImageSelectPreviewActivity::class.java)
                    .putStringArrayListExtra("image_paths", ArrayList(selection!!.selectedImagePathList)), 1)
            }
        }
        // Sets the Done label to its zero count before the scan.
        refreshSelectedCount()
        // The scan runs on the io thread. The popup is built only afterwards, so that the "all"
        // row has its count and cover.
        Observable.just("scan").map(ImageScanMapper(this))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose())
            .subscribe { showImages(getString(R.string.image_all), imagePaths); initPopup() }
    }

    /** The picture files of a folder, newest first. */
    fun loadDirectory(dir: String): List<String> =
        (File(dir).listFiles() ?: arrayOf()).filter { isImagePath(it.path) }
            .sortedByDescending { it.lastModified() }.map { it.path }

    fun isImagePath(path: String?): Boolean =
        path != null && path.substringAfterLast('.').lowercase() in setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

    private fun showImages(name: String, paths: List<String>) {
        findViewById<TextView>(R.id.tv_dir_name).text = name
        // The grid's list is replaced rather than changed, and the selection is kept across
        // folders.
        selection!!.images = paths
        selection!!.notifyDataSetChanged()
    }

    private fun initPopup() {
        val all = DirectoryInfo()
        all.name = getString(R.string.image_all)
        all.count = totalCount
        // An empty gallery gives an empty cover path.
        all.firstImagePath = imagePaths.firstOrNull() ?: ""
        // Row 0 is the synthetic "all" entry, so row n is dirList[n - 1].
        val dirs = listOf(all) + dirList
        val list = ListView(this)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = dirs.size
            override fun getItem(position: Int) = dirs[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row is reused when the list offers one.
                val row = convertView ?: layoutInflater.inflate(R.layout.item_image_dir, parent, false)
                row.findViewById<TextView>(R.id.tv_dir_item).text = getString(R.string.miyun_x_files, dirs[position].name, dirs[position].count)
                AvatarManager.getInstance().displayImage(dirs[position].firstImagePath, R.drawable.image_loading, row.findViewById(R.id.iv_dir_image))
                return row
            }
        }
        list.setOnItemClickListener { _, _, position, _ ->
            popupWindow!!.dismiss()
            if (position == 0) {
                // Row 0 reuses the scan's list without reading the disk again.
                showImages(all.name!!, imagePaths)
            } else {
                Observable.just(dirs[position]).map(DirectoryMapper<Any, Any>(this))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose())
                    .subscribe { showImages(it.name ?: it.dir, dirItems) }
            }
        }
        // The popup is focusable, so it takes input while it is open.
        popupWindow = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    fun refreshSelectedCount() {
        rightText!!.text = getString(R.string.image_done_x, selection!!.selectedImagePathList.size)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without the extra, such as coming back from preview with no result, leaves the
        // selection as it was.
        val kept = data?.getStringArrayListExtra("image_paths") ?: return
        // Only paths still chosen in the preview are kept, in their original order: choosing a, b,
        // c and getting back a, c leaves a, c.
        selection!!.selectedImagePathList.retainAll(kept)
        selection!!.notifyDataSetChanged()
        refreshSelectedCount()
    }

    override fun onDestroy() {
        // Closing the popup first keeps its window from outliving the activity.
        popupWindow?.dismiss()
        super.onDestroy()
    }

    /** The grid of pictures, each with its check box; the chosen ones in the order of choosing. */
    inner class ImageGridAdapter : BaseAdapter() {
        var images: List<String> = ArrayList()
        val selectedImagePathList = ArrayList<String>()

        override fun getCount() = images.size
        override fun getItem(position: Int) = images[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val cell = convertView ?: layoutInflater.inflate(R.layout.item_image_grid, parent, false)
            val path = images[position]
            AvatarManager.getInstance().displayImage(path, R.drawable.image_loading, cell.findViewById<ImageView>(R.id.iv_image))
            val check = cell.findViewById<CheckBox>(R.id.cb_select)
            // The recycled cell's old listener is removed first; otherwise setting isChecked would
            // add or remove the previous cell's path.
            check.setOnCheckedChangeListener(null)
            check.isChecked = path in selectedImagePathList
            check.setOnCheckedChangeListener { _, checked ->
                if (checked) selectedImagePathList.add(path) else selectedImagePathList.remove(path)
                refreshSelectedCount()
            }
            return cell
        }
    }
}
