/*
 * Lists FileItem entries as plain text rows and keeps a separate list of selected items. A row
 * shows as activated while its item is in that list.
 */
package app.ui.view

import ak.im.R
import ak.im.module.FileItem
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/** The files and folders of an unpacked folder archive; in select mode rows are picked. */
class FolderAdapter(private val context: Context, private val items: ArrayList<FileItem>) : BaseAdapter() {
    var isSelectMode = false
    val selected = ArrayList<FileItem>()

    fun removeSelectedItems(willRemove: ArrayList<FileItem>) {
        // Dropping the items from both lists keeps selected from holding entries that are no
        // longer shown. items is the caller's own list, so it shrinks for the caller too.
        items.removeAll(willRemove)
        selected.removeAll(willRemove)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The layout's root must be a TextView, because both reused and new rows are cast to one.
        val row = (convertView ?: LayoutInflater.from(context).inflate(R.layout.string_list_item, parent, false)) as TextView
        row.text = items[position].name
        // This is set on every bind because rows are reused and may carry an earlier row's state.
        row.isActivated = selected.contains(items[position])
        return row
    }
}
