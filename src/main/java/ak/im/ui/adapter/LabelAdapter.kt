/*
 * Shows a list of label strings, one TextView row each; each addData call replaces the whole list
 * and redraws every row.
 */
package ak.im.ui.adapter

import ak.im.R
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A user's labels, one chip each (editable lists allow removing; not used here).
 */
class LabelAdapter(private val context: Context, private val editable: Boolean) :
    RecyclerView.Adapter<LabelAdapter.Holder>() {
    private val labels = ArrayList<String>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun addData(data: Collection<String>?) {
        // Cleared first, so each call replaces rather than adds; null leaves the list empty.
        labels.clear()
        if (data != null) labels.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The label_item layout's root must itself be a TextView, or the cast throws
     * ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.label_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = labels[position]
    }

    override fun getItemCount(): Int = labels.size
}
