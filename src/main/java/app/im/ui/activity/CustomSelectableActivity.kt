/*
 * A list picker whose picks live in multiResult, which is shared by the adapter that marks rows,
 * the listener that reacts to changes and the confirm button that returns them.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

/**
 * Picks items of a list (extra "items", comma-separated; "mode" single or multi): the confirm button
 * returns them (extra "result"). Swipe-back works only while something is picked.
 */
class CustomSelectableActivity : SwipeBackActivity() {
    val multiResult = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miyun_classify)
        findViewById<View>(R.id.tv_title_back).setOnClickListener(CustomSelectableBackClickListener(this))
        // Empty pieces are dropped: "a,,b," gives a and b, and a missing extra gives an empty
        // list.
        val all = (intent.getStringExtra("items") ?: "").split(",").filter { it.isNotEmpty() }
        // Any mode other than "single", including none, picks many.
        val mode = if ("single" == intent.getStringExtra("mode")) BaseSelectableAdapterAbs.SelectMode.SINGLE else BaseSelectableAdapterAbs.SelectMode.MULTI
        val adapter = object : BaseSelectableAdapterAbs<String>(mode, all, multiResult) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = (convertView ?: layoutInflater.inflate(R.layout.string_list_item, parent, false)) as TextView
                row.text = all[position]
                // A picked row is shown activated, read afresh from multiResult on every redraw.
                row.isActivated = multiResult.contains(all[position])
                return row
            }
        }
        adapter.listener = CustomSelectableSelectListener(this, mode, multiResult, all)
        findViewById<ListView>(R.id.miyun_list).adapter = adapter
        findViewById<ListView>(R.id.miyun_list).setOnItemClickListener { _, _, position, _ -> adapter.toggle(position) }
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.confirm)
        findViewById<View>(R.id.tv_title_right).setOnClickListener {
            // Returns the picks even when none are chosen.
            setResult(RESULT_OK, Intent().putStringArrayListExtra("result", multiResult))
            finish()
        }
        // Starts with swipe-back off, since nothing is picked yet.
        setSwipeBackEnable(false)
    }
}
