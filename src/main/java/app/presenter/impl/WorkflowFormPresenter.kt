/*
 * Collects a workflow form's values from its view and submits them, and uploads the files attached
 * to its files fields. WorkflowFormPresenter walks currentWorkflow.fields in order and checks
 * required fields, minimum text length and the start/end date order. It builds a JSON content
 * object keyed by field id and posts it, with the signature areas, through WorkflowManager on the
 * IO scheduler. A progress dialog shows until the reply. FormUploadPresenter uploads each picked
 * file through HttpUploader and keeps that file's list entry, its status, progress and url, up to
 * date; submit later reads only the entries that have a url.
 */
package app.presenter.impl

import ak.im.module.ApprovalAttachmentBean
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.ui.view.contract.AttachmentListView
import ak.im.ui.view.contract.WorkflowFormView
import ak.presenter.UploadPresenter
import ak.worker.HttpUploader
import ak.worker.UploadCallback
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * A request on the form of currentWorkflow: checks the fields, the signature areas picked on its
 * PDF (one set per approver), and submits it.
 */
class WorkflowFormPresenter(private val view: WorkflowFormView, val currentWorkflow: BaseWorkflow) {
    /** The files field a file is being picked for. */
    var currentField: BaseField? = null
    /** {username, page, x, y, width, height} for each approver's signature area. */
    val signatures = JSONArray()

    fun removeSignatureAreaForUser(name: String) {
        // Drops every area of that approver, so a new pick replaces the old one rather than adding
        // to it.
        signatures.removeIf { (it as JSONObject).getString("username") == name }
    }

    /** The areas picked on the PDF, for each approver chosen so far. */
    fun handlePickedAreaData(v: String) {
        // Nothing is stored when the form has no field with id approvers. The approvers are
        // whoever the view reports as selected for that field.
        val approvers = currentWorkflow.fields.firstOrNull { it.id == "approvers" }?.let { view.querySelectedUser(it) } ?: return
        for (name in approvers) {
            // Each approver gets a copy of every picked area. With two approvers and three areas,
            // signatures gains six entries.
            removeSignatureAreaForUser(name)
            for (area in JSONArray.parseArray(v)) {
                // A copy, so each approver's entry carries its own username without touching the
                // parsed area.
                val signature = JSONObject(area as JSONObject)
                signature["username"] = name
                signatures.add(signature)
            }
        }
    }

    /**
     * Compares case-insensitively, so report.PDF passes; only the name is looked at, not the
     * content.
     */
    fun checkIsPDFFile(path: String) = path.lowercase().endsWith(".pdf")

    /**
     * Null when no files field is current, or when the view gives no upload presenter for that
     * field's view.
     */
    fun currentUploadPresenter(): UploadPresenter? = currentField?.let { view.queryUploadPresenter(view.queryViewByBaseField(it)) }

    fun submit() {
        val content = JSONObject()
        val dates = HashMap<String, Pair<BaseField, Long>>()
        for (field in currentWorkflow.fields) {
            val group = view.queryViewByBaseField(field)
            view.hideHint(group)
            val value = view.selectViewValue(group, field)
            // The first required field left null or empty stops the whole submit after showing its
            // error. Hints of earlier fields were already hidden by then.
            if (field.required && value.isNullOrEmpty()) {
                view.hintError(field)
                return
            }
            // Optional fields left empty are not put into content at all.
            if (value.isNullOrEmpty()) continue
            // Only text fields have a minimum length; with minLength 5, "abc" is rejected.
            if ("text" == field.type && value.length < field.minLength) {
                view.hintInputTooShort(group, value, field.minLength)
                return
            }
            when (field.type) {
                "users" -> content[field.id] = JSONArray(view.querySelectedUser(field) as List<Any>)
                "files" -> content[field.id] = JSONArray(files(group))
                "date" -> {
                    // A date value is epoch milliseconds as text. The number is kept for the
                    // start/end check, while content gets the date formatted with the app's
                    // display pattern.
                    dates[field.id] = Pair(field, value.toLong())
                    content[field.id] = view.getIBaseActivity().getString(ak.im.R.string.pick_display_format).let {
                        ak.im.utils.DateUtil.date2Str(java.util.Date(value.toLong()), it)
                    }
                }
                else -> content[field.id] = value
            }
        }
        // Checked only when the form has fields with ids start and end and both were filled. An
        // end equal to the start passes.
        val start = dates["start"]
        val end = dates["end"]
        if (start != null && end != null && end.second < start.second) {
            view.hintStartTimeBiggerThanEndTime(view.queryViewByBaseField(end.first), start.first, end.first)
            return
        }
        val iBase = view.getIBaseActivity()
        iBase.showPGDialog(null, iBase.getString(ak.im.R.string.please_wait), true)
        // An empty signatures array is sent as an empty string rather than as "[]".
        WorkflowManager.checked(WorkflowManager.api().submit(AppConfigManager.getInstance().username, currentWorkflow.id,
                content.toJSONString(), if (signatures.isEmpty()) "" else signatures.toJSONString()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The dialog is dismissed on both paths, before moving to the details screen
                    // or showing the error message.
                    iBase.dismissPGDialog()
                    view.toDetailsActivity(it.id)
                }, { e ->
                    iBase.dismissPGDialog()
                    iBase.showToast(e.message)
                })
    }

    private fun files(group: android.view.ViewGroup?): List<Any> {
        // Reads the attachments from the field_files list inside the field's view. A missing
        // group, list or adapter gives an empty list.
        val list = (group?.findViewById<RecyclerView>(ak.im.R.id.field_files)?.adapter as AttachmentListView?)?.getList() ?: return emptyList()
        // Entries without a url have not finished uploading and are left out. Each remaining entry
        // becomes {fileName, url}.
        return list.filter { it.url != null }.map { JSONObject(mapOf("fileName" to it.fileName, "url" to it.url)) }
    }
}

/**
 * Uploads the picked files (at most 9) to the server's file store and shows them in adapter.
 */
class FormUploadPresenter(private val adapter: AttachmentListView, private val activity: Activity) : UploadPresenter {
    /**
     * The real count is compared with 9, so a tenth file cannot be added.
     */
    override fun isAllowAddAttach() = adapter.getRealCount() < 9

    /**
     * A null type lets the picker offer any file type.
     */
    override fun startPickFile(type: String?) = activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type ?: "*/*"), 13)

    override fun getUploadedTransmissionBean() = adapter.getList().filter { it.url != null }

    override fun addOneUploadFileTask(uri: Uri) {
        // A uri without a path adds nothing.
        val file = File(uri.path ?: return)
        val bean = ApprovalAttachmentBean()
        bean.fileName = file.name
        bean.localPath = file.path
        // The entry is shown before the upload starts. Its status later moves to 7 with the url on
        // success, or to 8 on failure.
        bean.status = 6
        adapter.addOneItem(bean)
        HttpUploader.upload(arrayOf(file), arrayOf(file.name), object : UploadCallback {
            override fun onSuccess(tag: String, url: String) {
                bean.url = url
                bean.status = 7
                adapter.updateProgress(bean)
            }

            override fun onFailure(e: Exception) {
                bean.status = 8
                adapter.updateProgress(bean)
            }

            override fun onProcess(done: Long, total: Long) {
                // Whole percent. A total of 0 gives 0 instead of dividing by zero; 512 of 2048
                // bytes gives 25.
                bean.progress = if (total == 0L) 0 else (done * 100 / total).toInt()
                adapter.updateProgress(bean)
            }
        })
    }
}
