/*
 * Shows red packet themes as thumbnails in a RecyclerView and marks one of them with a border.
 * addData replaces the list and setThemeSelected moves selectedPosition. Each bind loads the
 * thumbnail from the theme's url, draws the border only when the position equals selectedPosition,
 * and tags the row view with its theme object.
 */
package ak.im.ui.adapter

import ak.im.R
import ak.im.modules.redpacket.RedPackageThemeData
import ak.im.sdk.manager.AvatarManager
import app.ui.view.RoundImageView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class RedPackageThemeAdapter(private val context: Context) : RecyclerView.Adapter<RedPackageThemeAdapter.ViewHolder>() {
    private var themeList :MutableList<RedPackageThemeData> = mutableListOf()
    private var onItemClickListener:View.OnClickListener ?= null
    /**
     * Starts at 0, so the first theme has the border until setThemeSelected matches another.
     * addData does not reset it.
     */
    private var selectedPosition = 0

    /**
     * 用新的主题列表替换当前列表
     */
    fun addData(redPackageThemeList :List<RedPackageThemeData>){
        themeList.clear()
        themeList.addAll(redPackageThemeList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = themeList.size

    fun setOnItemClickListener(onCLickListener :View.OnClickListener){
        this.onItemClickListener = onCLickListener
    }

    /**
     * Matches with equals. A null or unmatched argument leaves the selection as it was.
     * return@forEachIndexed only ends the current lambda call, so the loop goes on and, among
     * equal entries, the last index wins.
     */
    fun setThemeSelected(redPackageThemeData: RedPackageThemeData?){
        themeList.forEachIndexed { index, item ->
            if(item == redPackageThemeData){
                selectedPosition = index
                notifyDataSetChanged()
                return@forEachIndexed

            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every row gets the same listener, and the row's theme can be read from the view's tag
        // set below.
        holder.itemView.setOnClickListener(onItemClickListener)
        AvatarManager.getInstance().displayImage(themeList[position].url.x0,
            R.drawable.ic_default_red_packet_thumb,
            holder.itemView.findViewById<RoundImageView>(R.id.mIVReadPackageThumb))
        holder.itemView.findViewById<RoundImageView>(R.id.mIVReadPackageThumb).setMBorderExist(position == selectedPosition)
        holder.itemView.setTag(themeList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_redpackage_theme,parent,false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView : View):RecyclerView.ViewHolder(itemView)

}
