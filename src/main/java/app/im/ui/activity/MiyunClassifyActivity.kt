/*
 * Shows the folder list and the used capacity; a presenter does the server work and answers
 * through the MiyunClassifyView methods. onCreate builds the presenter and runs its empty setup
 * once. onResume queries folders and capacity again on every return, so the list is reread after
 * visiting a folder. A single name dialog drives create, rename and delete. Each keystroke goes to
 * the presenter's name check, refreshNameCheckTips records the answer in nameUsed, and the confirm
 * button reads nameUsed before sending anything.
 */
package app.im.ui.activity

import ak.contract.MiyunClassifyContract
import ak.im.R
import ak.im.module.ClassifyItem
import ak.im.ui.view.contract.MiyunClassifyView
import ak.im.utils.ChatUtils
import ak.view.AKeyDialog
import app.presenter.impl.MiyunClassifyPresenter
import app.ui.view.CapacityFormatter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

/**
 * The user's cloud drive: its folders with their numbers of files and the capacity used; a folder
 * opens its files, the title's button makes a new one, a long press renames or deletes one of the
 * user's own.
 */
class MiyunClassifyActivity : SwipeBackActivity(), MiyunClassifyView {
    private lateinit var presenter: MiyunClassifyContract
    /**
     * refreshListView replaces this list whole, and the adapter is built from it in the same
     * order, so row position n is always folders[n].
     */
    private var folders = ArrayList<ClassifyItem>()
    private var dialog: AKeyDialog? = null
    /**
     * While true, confirm leaves the dialog open and sends nothing; only refreshNameCheckTips sets
     * it true.
     */
    private var nameUsed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miyun_classify)
        findViewById<TextView>(R.id.tv_title).setText(R.string.group_cloud_capacity)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.miyun_new_folder)
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener { nameDialog(null) }
        val list = findViewById<ListView>(R.id.miyun_list)
        // A tap opens the folder's files by its directoryId, with the purpose ak_cloud_check.
        list.setOnItemClickListener { _, _, position, _ ->
            ChatUtils.startCloudDriverActivity(getIBaseActivity(), "ak_cloud_check", null, folders[position].directoryId, false)
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            if (folders[position].directoryId > 1) nameDialog(folders[position])
            true
        }
        presenter = MiyunClassifyPresenter(this)
        // Runs once, before the first queries in onResume, since onCreate always precedes it.
        presenter.initEmptyClassify()
    }

    override fun onResume() {
        super.onResume()
        presenter.queryMiyunClassify()
        presenter.queryMiyunCapacity()
    }

    override fun onDestroy() {
        presenter.destory()
        super.onDestroy()
    }

    /** A new folder (item null), or one renamed or deleted; the name is checked against those known. */
    private fun nameDialog(item: ClassifyItem?) {
        val input = EditText(this)
        input.id = R.id.mod_input
        // For a new folder item is null, so the field starts empty.
        input.setText(item?.name)
        // The watcher is added after setText, so a rename's prefilled name is not checked until
        // the user edits it.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The text is trimmed before the check, so surrounding spaces never make two names
            // differ.
            override fun afterTextChanged(s: Editable) = presenter.checkNameValidity(s.toString().trim())
        })
        val d = AKeyDialog(this).setTitle(getString(if (item == null) R.string.miyun_new_folder else R.string.miyun_rename)).setView(input)
        d.setPositiveButton(getString(R.string.confirm)) {
            if (nameUsed) return@setPositiveButton
            d.dismiss()
            getIBaseActivity().showPGDialog(R.string.please_wait)
            val name = input.text.toString().trim()
            // The trimmed name goes to create when item is null, otherwise to modify with the
            // folder's directoryId; for example " Docs " is sent as "Docs".
            if (item == null) presenter.createMiyunClassify(name) else presenter.modifyMiyunClassify(name, item.directoryId)
        }
        if (item != null) {
            // Delete is offered only for an existing folder, and it runs without any name check.
            d.setNegativeButton(getString(R.string.delete)) {
                d.dismiss()
                getIBaseActivity().showPGDialog(R.string.please_wait)
                presenter.deleteMiyunClassify(item.directoryId)
            }
        }
        // Cleared before showing, so a used-name flag left by an earlier dialog cannot block this
        // one.
        nameUsed = false
        // Kept so refreshNameCheckTips can put its tip on the dialog that is open now.
        dialog = d
        d.show()
    }

    override fun refreshListView(list: ArrayList<ClassifyItem>) {
        folders = list
        // Each row is the folder's name and file count filled into miyun_x_files; a new adapter is
        // set on every refresh.
        findViewById<ListView>(R.id.miyun_list).adapter = ArrayAdapter(this, R.layout.string_list_item, R.id.item_text,
            list.map { getString(R.string.miyun_x_files, it.name, it.count) })
    }

    override fun refreshMiyunCapacity(capacity: Map.Entry<Long, Long>) {
        // The entry's value fills the first slot and its key the second, matching
        // total_capacity_x_used_x: total first, then used.
        findViewById<TextView>(R.id.miyun_capacity_txt).text = getString(R.string.total_capacity_x_used_x,
            CapacityFormatter.getShowCapacity(capacity.value), CapacityFormatter.getShowCapacity(capacity.key))
    }

    override fun refreshNameCheckTips(show: Boolean, tip: String?) {
        nameUsed = show
        // The tip shows only while the name is in use and is cleared otherwise; with no dialog
        // open, only the flag is recorded.
        dialog?.setTip(if (show) tip else null)
    }

    override fun getIBase(): IBaseActivity = getIBaseActivity()
}
