/*
 * When the preview's check box toggles, it updates the current item's selection in the adapter and
 * shows the selected-items strip only while at least one item is selected, then refreshes the
 * count.
 */
package app.im.ui.activity

import ak.im.R
import ak.view.ViewUtils

import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

class PreviewCheckedChangeListener(private val activity:ImageSelectPreviewActivity):CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Does nothing until the adapter exists.
        val curAdapter = activity.mAdapter ?: return
        curAdapter.notifyCurrentItemSelectedStatusIsChanged(isChecked)
        if (curAdapter.selectedCount > 0){
           ViewUtils.visible(activity.findViewById<RecyclerView>(R.id.selectedRV))
        }else{
            ViewUtils.gone(activity.findViewById<RecyclerView>(R.id.selectedRV))
        }
        activity.refreshSelectedCount()
    }

}
