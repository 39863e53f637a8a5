/*
 * Presents one flat list. The first users.size positions show members' display names, and the rest
 * show each ReviewItem as "displayName: feedback". Every row shares one click listener.
 */
package app.ui.view

import ak.im.R
import ak.im.module.GroupUser
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A group review's people (each by the name shown for them), then the reviewers' feedback.
 */
class ReviewListAdapter(private val context: Context, private val users: List<GroupUser>, private val items: List<ReviewItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** One reviewer's feedback. */
    class ReviewItem {
        var reviewer: String? = null
        var displayName: String? = null
        var feedback: String? = null
    }

    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener) {
        clickListener = listener
    }

    /**
     * A null items list counts as empty, so then only members are shown.
     */
    override fun getItemCount() = users.size + (items?.size ?: 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.string_list_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView.findViewById<TextView>(R.id.item_text)
        text.text = if (position < users.size) users[position].displayName
        else items!![position - users.size].let { "${it.displayName}: ${it.feedback}" }
        // The listener receives only the view. A listener set after binding reaches rows when they
        // are rebound.
        holder.itemView.setOnClickListener(clickListener)
    }
}
