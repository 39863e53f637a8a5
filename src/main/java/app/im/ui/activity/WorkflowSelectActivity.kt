/*
 * Collects the models whose id equals either the model id or the group id from the intent, and
 * lists their workflows by name. A tap returns that workflow's id with RESULT_OK and closes the
 * screen.
 */
package app.im.ui.activity

import ak.im.AppConstant
import ak.im.R
import ak.im.sdk.manager.WorkflowManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.ui.view.StringListAdapter

/**
 * The workflows of a model (or group of them) to choose from; the chosen one's id comes back as
 * "purpose".
 */
class WorkflowSelectActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workflow_select)
        findViewById<TextView>(R.id.tv_title).setText(R.string.workflow_select)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(WorkflowSelectFinishClickListener(this))
        // An absent extra puts null into ids, and the model match is tested against both entries.
        val ids = listOf(intent.getStringExtra(AppConstant.WORKFLOW_MODEL_ID), intent.getStringExtra(AppConstant.WORKFLOW_GROUP_ID))
        // Models are taken in loader order and their workflows are joined end to end, so a list
        // position maps straight to the workflows list. Example: models A [w1, w2] and B [w3] give
        // rows w1, w2, w3, and position 2 is w3.
        val workflows = WorkflowManager.ApprovalLoader.getInstance().models.filter { it.id in ids }.flatMap { it.workflows }
        val list = findViewById<ListView>(R.id.workflow_list)
        list.adapter = StringListAdapter(this, workflows.map { it.name }.toTypedArray())
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("purpose", workflows[position].id))
            finish()
        }
    }
}
