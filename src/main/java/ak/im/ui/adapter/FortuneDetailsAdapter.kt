/*
 * Shows a paged list of red packet records in a RecyclerView, with one footer row after the
 * records whenever the list is not empty. getItemCount adds that footer, getItemViewType gives it
 * type 2, and onCreateViewHolder and onBindViewHolder build and fill either a record row or the
 * footer. addNewPage appends a page and resetAllItems replaces the whole list. notifyLoading and
 * notifyLoadComplete only set the status field, so the footer text changes the next time that row
 * is bound.
 */
package ak.im.ui.adapter

import ak.im.R
import ak.im.modules.redpacket.PocketListItem
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class FortuneDetailsAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    enum class Status { EMPTY, LOADING, COMPLETE }

    companion object

    private val items = ArrayList<PocketListItem>()
    private val inflater: LayoutInflater

    private var clickListener: View.OnClickListener? = null
    /**
     * Footer state read in onBindViewHolder; starts as COMPLETE, so a new footer shows
     * load_complete until notifyLoading is called.
     */
    private var status = Status.COMPLETE

    init {
        this.inflater = LayoutInflater.from(mContext)
    }

    /**
     * Empty pages are ignored. The range starts at the first new item's index, e.g. 10 existing
     * plus 5 new gives 10..14; the first page into an empty list also brings the footer.
     */
    fun addNewPage(items: ArrayList<PocketListItem>) {
        if (items.size > 0) {
            val start = this.items.size
            this.items.addAll(items)
            notifyItemRangeInserted(start, if (start == 0) items.size + 1 else items.size)
        }
    }

    /**
     * Adds one row for the footer only when there are records: 10 records give 11 rows, with the
     * footer at position 10, while an empty list shows no rows at all, not even the footer.
     */
    override fun getItemCount(): Int {
        var count = items.size
        if (count > 0) {
            count++
        }

        return count
    }

    override fun getItemViewType(position: Int): Int {
        // The position after the last item is the loading footer (2), all others are items (1)
        if (position == this.items.size) {
            return 2
        }

        return 1
    }

    fun notifyLoadComplete() {
        status = Status.COMPLETE
    }

    fun notifyLoading() {
        status = Status.LOADING
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not an ItemVHolder is cast to FooterVHolder, whose text follows
        // status: LOADING shows loading, and either other state shows load_complete.
        if (holder is ItemVHolder) {
            val item = items[position]
            val name: String

            // Only 1 and 2 have their own branches; any other type, including unknown values,
            // falls to the returned branch and shows a green amount prefixed with plus.
            when (item.type) {
                // sent red packet
                1 -> {
                    holder.money.setTextColor(ContextCompat.getColor(mContext, R.color.red_packet_red))
                    holder.money.text = "-${mContext.getString(R.string.x_yuan, item.money)}"
                    name = holder.date.context.getString(R.string.send_red_packet)
                }
                // opened red packet
                2 -> {
                    holder.money.setTextColor(ContextCompat.getColor(mContext, R.color.red_packet_green))
                    holder.money.text = "+${mContext.getString(R.string.x_yuan, item.money)}"
                    name = holder.date.context.getString(R.string.open_red_packet)
                }
                // returned red packet
                else -> {
                    name = holder.date.context.getString(R.string.return_red_packet)
                    holder.money.text = "+${mContext.getString(R.string.x_yuan, item.money)}"
                    holder.money.setTextColor(ContextCompat.getColor(mContext, R.color.red_packet_green))
                }
            }
            holder.name.text = name
            holder.date.text = item.time

            // Type 3 always shows not_all_open whatever spanTime is. Other types choose by
            // spanTime, with item.num as the count: type 2 with spanTime 0 and num 5 gives the
            // not-all-open text for 5.
            if (item.type == 3) {
                holder.status.text = holder.status.context.getString(R.string.not_all_open)
            } else {
                if (item.spanTime > 0) {
                    holder.status.text = holder.status.context.getString(R.string.total_x_all_open, item.num)
                } else {
                    holder.status.text = holder.status.context.getString(R.string.total_x_not_all_open, item.num)
                }
            }

        } else {
            (holder as FooterVHolder).status.setText(if (status == Status.LOADING) R.string.loading else R.string.load_complete)
        }
    }

    /**
     * Type 1 inflates a record row and every other type inflates the footer, which matches
     * getItemViewType's use of 1 and 2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.fortune_details_item, parent, false)
                ItemVHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.bottom_loading_txt, parent, false)
                FooterVHolder(view)
            }
        }
    }

    /**
     * Replaces the records and redraws every row. An empty list leaves getItemCount at 0, so the
     * footer disappears too.
     */
    fun resetAllItems(items: ArrayList<PocketListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setClickListener(l: View.OnClickListener) {
        this.clickListener = l
    }


    /**
     * Looks up the four text views once when the holder is created, so each bind reuses them.
     */
    class ItemVHolder(internal var v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.nameTV)
        val date: TextView = v.findViewById(R.id.dateTV)
        val money: TextView = v.findViewById(R.id.moneyTV)
        val status: TextView = v.findViewById(R.id.statusTV)
    }

    class FooterVHolder(internal var v: View) : RecyclerView.ViewHolder(v) {
        val status: TextView = v.findViewById(R.id.tv)
    }
}
