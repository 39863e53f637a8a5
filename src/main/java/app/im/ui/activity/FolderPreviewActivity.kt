/*
 * Loads the message named in the intent, points its attachment at the given archive path, and has
 * FolderPresenter unpack and list it; showItems installs a new FolderAdapter each time. The title
 * button toggles select mode through FolderPreviewClickListener. In that mode, taps tick files and
 * the delete button removes them.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.FileItem
import ak.im.sdk.manager.MessageManager
import app.ui.view.FolderAdapter
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.io.File

/**
 * A folder archive a message carried (message.im.key, its local file folder_key): unpacked and listed,
 * folders first; in select mode the files picked are removed.
 */
class FolderPreviewActivity : SwipeBackActivity() {
    var folderAdapter: FolderAdapter? = null
    private lateinit var presenter: FolderPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miyun_classify)
        val archive = intent.getStringExtra("folder_key")
        // The title is the archive's file name, blank when no path is given.
        findViewById<TextView>(R.id.tv_title).text = File(archive ?: "").name
        findViewById<View>(R.id.tv_title_back).setOnClickListener(FinishOnClickListener(this))
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.miyun_select)
        findViewById<View>(R.id.tv_title_right).setOnClickListener(FolderPreviewClickListener(this))
        findViewById<View>(R.id.btn_move).visibility = View.GONE
        // Before the list has loaded there is no adapter, so delete does nothing.
        findViewById<View>(R.id.btn_delete).setOnClickListener { folderAdapter?.let { presenter.removeSelected(it) } }
        findViewById<ListView>(R.id.miyun_list).setOnItemClickListener { _, _, position, _ ->
            val adapter = folderAdapter ?: return@setOnItemClickListener
            if (!adapter.isSelectMode) return@setOnItemClickListener
            val item = adapter.getItem(position)
            // remove returns false when the item was not ticked, so one tap ticks it and the next
            // unticks it.
            if (!adapter.selected.remove(item)) adapter.selected.add(item)
            adapter.notifyDataSetChanged()
        }
        presenter = FolderPresenter(this)
        val message = MessageManager.getInstance().getOneMessageByUniqueId(intent.getStringExtra("message.im.key"))
        // The given archive path replaces the attachment's, so the file unpacked is the one passed
        // in.
        if (archive != null) message.attachment.srcUri = archive
        presenter.load(message)
    }

    fun showItems(items: ArrayList<FileItem>) {
        folderAdapter = FolderAdapter(this, items)
        findViewById<ListView>(R.id.miyun_list).adapter = folderAdapter
    }

    fun enterSelectMode() {
        folderAdapter?.isSelectMode = true
        findViewById<View>(R.id.select_bar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.cancel)
    }

    fun exitSelectMode() {
        folderAdapter?.isSelectMode = false
        // Leaving select mode drops all ticks, so they don't return on the next entry.
        folderAdapter?.selected?.clear()
        folderAdapter?.notifyDataSetChanged()
        findViewById<View>(R.id.select_bar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.miyun_select)
    }
}
