/*
 * Lists the review items of a MucReviewInfo message, taking the row count from its item list and
 * numbering each row from 1.
 */
package ak.im.ui.adapter

import ak.im.R
import ak.im.module.Group
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat

/**
 * A group review's items, numbered.
 */
class ReviewIndexAdapter(private val context: Context, private val info: Akeychat.MucReviewInfo, private val group: Group) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = info.mucReviewItemListCount

    /**
     * An anonymous holder with no fields, so the text view is looked up again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.string_list_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Numbering is position + 1, so position 0 with item name X shows "1. X".
        holder.itemView.findViewById<TextView>(R.id.item_text).text = "${position + 1}. ${info.getMucReviewItemList(position).name}"
    }
}
