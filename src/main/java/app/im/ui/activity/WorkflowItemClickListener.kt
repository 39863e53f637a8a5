/*
 * Receives item clicks and delete clicks from an OrgDepartmentAdapter list and takes no action on
 * either.
 */
package app.im.ui.activity

import ak.im.ui.adapter.OrgDepartmentAdapter
import android.view.View

class WorkflowItemClickListener:OrgDepartmentAdapter.OnItemActionListener {
    override fun deleteClick(view: View) {
    }

    override fun itemClick(view: View) {
    }

}
