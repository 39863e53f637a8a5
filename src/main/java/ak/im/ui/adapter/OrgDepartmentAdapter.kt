/*
 * Lists departments from addData, which replaces the whole list, reusing the label_item chip
 * layout. Each row shows the department's detailed org name, or its display name when that is
 * empty. Each row also carries the department as its tag, so a tap handed to listener.itemClick
 * can read from the view which department it was.
 */
package ak.im.ui.adapter

import ak.im.R
import ak.im.module.OrganizationBean
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The departments a user belongs to, by their full org path.
 */
class OrgDepartmentAdapter(private val context: Context, private val editable: Boolean) :
    RecyclerView.Adapter<OrgDepartmentAdapter.Holder>() {
    private val departments = ArrayList<OrganizationBean>()
    /**
     * Read when a row is tapped, not when it is bound, so it can be set or changed after the rows
     * are shown; while it is null, taps do nothing.
     */
    var listener: OnItemActionListener? = null

    interface OnItemActionListener {
        fun deleteClick(view: View)
        fun itemClick(view: View)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun addData(data: Collection<OrganizationBean>?) {
        departments.clear()
        if (data != null) departments.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The label_item root must be a TextView, as the cast requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.label_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val dep = departments[position]
        // For example, a department with an empty detailOrgName shows its displayName instead.
        holder.text.text = if (dep.detailOrgName.isEmpty()) dep.displayName else dep.detailOrgName
        holder.text.tag = dep
        holder.text.setOnClickListener { v -> listener?.itemClick(v) }
    }

    override fun getItemCount(): Int = departments.size
}
