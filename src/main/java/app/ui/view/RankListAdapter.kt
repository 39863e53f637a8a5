/*
 * Binds RankedSignInfo entries to rows showing rank, avatar, display name and count. Both the name
 * and the avatar are looked up in the group by the entry's username. Row clicks go to
 * onItemClickListener along with the row's current adapter position.
 */
package app.ui.view

import ak.im.R
import ak.im.module.Group
import ak.im.module.RankedSignInfo
import ak.im.sdk.manager.AvatarManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a group's sign-in ranking: rank, the member's avatar and name in the group, and the count.
 */
class RankListAdapter(private val context: Context, private val list: ArrayList<RankedSignInfo>, private val group: Group) :
        RecyclerView.Adapter<RankListAdapter.Holder>() {

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val position: TextView = view.findViewById(R.id.rank_position)
        val avatar: ImageView = view.findViewById(R.id.rank_avatar)
        val name: TextView = view.findViewById(R.id.rank_name)
        val count: TextView = view.findViewById(R.id.rank_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(R.layout.rank_list_item, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = list[position]
        val name = info.userMucSignInInfo.username
        holder.position.text = info.position.toString()
        // When the group has no such member, the raw username is shown instead.
        holder.name.text = group.getMemberByName(name)?.displayName ?: name
        holder.count.text = info.userMucSignInInfo.count.toString()
        AvatarManager.getInstance().displayUserAvatar(group.getUserByName(name), holder.avatar)
        // adapterPosition is read at click time, so the position stays correct after rows move.
        // With no listener set, the click is ignored.
        holder.itemView.setOnClickListener { v -> onItemClickListener?.onItemClick(v, holder.adapterPosition) }
    }
}
