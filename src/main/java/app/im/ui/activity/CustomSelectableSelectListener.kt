/*
 * After any selection change, allows swipe-back only while the activity's multiResult holds items;
 * the callback arguments and the constructor's mode and lists are not read.
 */
package app.im.ui.activity

import ak.im.ui.adapter.BaseSelectableAdapterAbs

class CustomSelectableSelectListener(private val activity:CustomSelectableActivity, private val mode:BaseSelectableAdapterAbs.SelectMode,private val selectedItems:List<*>,private val allItems:List<*>):BaseSelectableAdapterAbs.SelectableOperationListener{
    override fun onSelected(operation: BaseSelectableAdapterAbs.Operation, position: Int, selected: Boolean) {
        val enableSwipe = activity.multiResult.isNotEmpty()
        activity.setSwipeBackEnable(enableSwipe)
    }
}
