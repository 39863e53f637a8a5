/*
 * Shows one level of the organization tree at a time. OrgSelectPresenter holds the current
 * department, fetches levels and answers through refreshViewAfterQuerySuccess or
 * refreshViewAfterQueryFailed. Both the title arrow and the device back key go to handleBack, and
 * the presenter closes the screen through finishActivity.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.OrganizationBean
import ak.im.ui.view.contract.OrgSelectView
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.presenter.impl.OrgSelectPresenter
import java.util.ArrayList

/**
 * The organization tree, one level at a time: the roots from the server first, a department's
 * children on a tap; back goes up a level, "up" to the roots, reload reads the level again.
 */
class OrgSelectActivity : SwipeBackActivity(), OrgSelectView {
    private lateinit var presenter: OrgSelectPresenter
    /**
     * The rows in sorted order, so a tapped position maps straight to its department.
     */
    private var shown: List<OrganizationBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_select)
        presenter = OrgSelectPresenter(this, this)
        findViewById<TextView>(R.id.tv_title).setText(R.string.org_tree)
        findViewById<View>(R.id.iv_back).setOnClickListener { presenter.handleBack() }
        findViewById<View>(R.id.tv_org_up).setOnClickListener { presenter.handleOrgBack() }
        // Reload queries the presenter's currentOrg again.
        findViewById<View>(R.id.tv_org_reload).setOnClickListener { presenter.queryOrgs(presenter.currentOrg) }
        findViewById<ListView>(R.id.org_list).setOnItemClickListener { _, _, position, _ -> presenter.queryOrgs(shown[position]) }
        // null asks for the root level.
        presenter.queryOrgs(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.handleBack()
            // Returning true stops the system from finishing the screen, so only the presenter
            // decides when back leaves.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun refreshViewAfterQuerySuccess(orgs: ArrayList<OrganizationBean>) {
        // The wait dialog is dismissed on both outcomes.
        iBaseActivity.dismissPGDialog()
        // Sorted by getmPriority in ascending order; for example, priorities 3, 1, 2 list as 1, 2,
        // 3. sortedBy is stable, so equal priorities keep the order they came in.
        shown = orgs.sortedBy { it.getmPriority() }
        val current = presenter.currentOrg
        // The path line is empty at the root level, where currentOrg is null.
        findViewById<TextView>(R.id.tv_org_path).text = current?.detailOrgName ?: ""
        findViewById<ListView>(R.id.org_list).adapter = ArrayAdapter(this, R.layout.string_list_item, R.id.item_text,
            shown.map { it.displayName + " (" + it.count + ")" })
    }

    override fun refreshViewAfterQueryFailed() {
        iBaseActivity.dismissPGDialog()
        iBaseActivity.showToast(R.string.org_query_failed)
    }

    override fun finishActivity() {
        finish()
    }
}
