/*
 * Collects a subject, a list of review items and a list of uploaded files, then publishes them
 * together. Files picked in another screen come back through onActivityResult and go to
 * FormUploadPresenter, which fills the TransmissionListAdapter. submit reads the uploaded beans
 * back from that presenter and sends them with the subject and items through GroupManager on the
 * IO scheduler. The result is handled on the main thread. The subject's text stream keeps
 * contentBlank current, and both the title's back and the back key go through
 * LaunchReviewBackListener.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ApprovalAttachmentBean
import ak.im.module.Group
import ak.im.sdk.manager.GroupManager
import ak.im.ui.adapter.TransmissionListAdapter
import ak.presenter.UploadPresenter
import ak.view.AKeyDialog
import app.presenter.impl.FormUploadPresenter
import app.ui.view.ReviewIndexLayout
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Launches a review in a group (aim_group, its simple name): a subject, its items and files,
 * published on the server; then the review's info opens. Leaving with a subject asks first.
 */
class LaunchReviewActivity : SwipeBackActivity() {
    lateinit var mEditReviewSubject: EditText
    lateinit var mReviewIndexLayout: ReviewIndexLayout
    lateinit var mUploadPresenter: UploadPresenter
    /**
     * Starts true because the subject field starts empty; LaunchReviewBlankChecker updates it on
     * each change.
     */
    var contentBlank = true
    var group: Group? = null
    /** The review to share (review_id), -1 while none. */
    var reviewId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch_review)
        // An unknown or missing name leaves group null, and submit then sends "" as the group
        // name.
        group = GroupManager.getInstance().getGroupBySimpleName(intent.getStringExtra("aim_group"))
        reviewId = intent.getLongExtra("review_id", -1)
        mEditReviewSubject = findViewById(R.id.et_review_subject)
        mReviewIndexLayout = findViewById(R.id.review_index_layout)
        // The ScrollView is passed to the callback through a Ref.ObjectRef holder rather than
        // directly.
        val scroll = Ref.ObjectRef<ScrollView>()
        scroll.element = findViewById(R.id.sv_review)
        mReviewIndexLayout.setCallback(ReviewScrollCallback(this, scroll))
        val adapter = TransmissionListAdapter(this, ArrayList())
        adapter.setUpload(true)
        // The row's tag must be the ApprovalAttachmentBean it shows, because removal casts it
        // back.
        adapter.addRemoveClickListener { adapter.removeOneItem(it.tag as ApprovalAttachmentBean) }
        // Given the adapter, so uploads it starts appear in this list.
        mUploadPresenter = FormUploadPresenter(adapter, this)
        val files = findViewById<RecyclerView>(R.id.rv_attach)
        files.layoutManager = LinearLayoutManager(this)
        files.adapter = adapter
        RxTextView.textChanges(mEditReviewSubject).`as`(bindAutoDispose<CharSequence>()).subscribe(LaunchReviewBlankChecker(this))
        mEditReviewSubject.setOnTouchListener(ReviewEditTouchListener(this))
        findViewById<View>(R.id.tv_title_back).setOnClickListener(LaunchReviewBackListener(this))
        findViewById<View>(R.id.tv_share).setOnClickListener(ReviewShareClickListener(this))
        findViewById<View>(R.id.tv_add_index).setOnClickListener { mReviewIndexLayout.addIndex() }
        findViewById<View>(R.id.tv_add_attach).setOnClickListener(AttachClickListener(this))
        findViewById<View>(R.id.btn_submit).setOnClickListener(LaunchReviewSubmitListener(this))
    }

    override fun onBackPressed() {
        // The back key only clicks the title's back, so both exits follow the same rules.
        findViewById<View>(R.id.tv_title_back).performClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only request 13 with RESULT_OK and a non-null uri starts an upload; everything else is
        // ignored.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && uri != null) mUploadPresenter.addOneUploadFileTask(uri)
    }

    fun confirmExit() {
        val dialog = AKeyDialog(this)
        // Confirm goes through LaunchReviewCloseClickListener; cancel only dismisses the dialog
        // and stays on the screen.
        dialog.setTip(getString(R.string.review_exit_confirm))
                .setPositiveButton(getString(R.string.confirm), LaunchReviewCloseClickListener(this, dialog))
                .setNegativeButton(getString(R.string.cancel)) { dialog.dismiss() }.show()
    }

    fun submit() {
        // hideProgress is the matching call that closes this dialog.
        iBaseActivity.showPGDialog(R.string.please_wait)
        // The request and the mapping run on the IO scheduler, and only the observer runs on the
        // main thread.
        GroupManager.getInstance().createMucReview(group?.name ?: "", mEditReviewSubject.text.toString(), mReviewIndexLayout.indexes,
                mUploadPresenter.getUploadedTransmissionBean())
                .map(LaunchReviewUploadMapper(this))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(LaunchReviewCreateObserver(this))
    }

    fun hideProgress() = iBaseActivity.dismissPGDialog()
}
