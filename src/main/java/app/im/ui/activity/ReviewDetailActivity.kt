/*
 * Shows the detail of a group vote review, listing either the members who have reviewed, with
 * their feedback, or those who have not, chosen by the purpose extra. onCreate registers with the
 * event bus and calls init, which binds views, loads the review by id and the group by name, and
 * then fills the lists. A matching event bus event closes the screen, while the registered
 * broadcast only recolours the title bar.
 */
package app.im.ui.activity

import ak.event.RemoteDestroyReviewEvent
import ak.im.BroadcastActions
import ak.im.R
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.modules.display_name.DisplayNameHelper
import ak.im.sdk.manager.GroupManager
import ak.im.ui.adapter.ReviewIndexAdapter
import app.ui.view.RecyclerViewItemDecoration
import app.ui.view.ReviewListAdapter
import ak.im.utils.EventBusUtils
import ak.im.utils.Logger
import ak.view.ViewUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.asim.protobuf.Akeychat

class ReviewDetailActivity : SwipeBackActivity() {
    /**
     * Assigned in init from the review id; reading it before init throws.
     */
    lateinit var mInfo: Akeychat.MucReviewInfo
    private var mGroup: Group? = null
    private var mPurpose: String? = null
    private lateinit var mBackTxtBtn: TextView
    private lateinit var mReviewCountTxt: TextView
    private lateinit var mRecyclerView:RecyclerView

    private lateinit var mIndexRV:RecyclerView

    /**
     * Stays -1 when no review_id extra is given; incoming destroy events are compared against it.
     */
    private var mReviewId:Long = -1
    /**
     * Registered only between onStart and onStop.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshViewOnAUKeyStatusChange()
        }
    }
    private lateinit var mTitleBar: View

    /**
     * Every reviewer who resolves to a member is added to the member list, and only reviewers with
     * non-empty feedback also become feedback items. Example: three results where two resolve to
     * members and one has feedback show a count of 2 and one feedback item.
     */
    private fun loadAllReview(){
        val result = mInfo.result
        // With no result nothing is bound, so the lists stay empty.
        result?:let { Logger.w(TAG,"result is null");return }
        val tempGroup = mutableListOf<GroupUser>()
        val reviewResult = result.userReviewResultListList
        val itemList = mutableListOf<ReviewListAdapter.ReviewItem>()
        reviewResult?.forEach {
            var curGroupUser = mGroup!!.getMemberByName(it.reviewer)
            if (it.hasFeedback()&&!TextUtils.isEmpty(it.feedback)){
                val item = ReviewListAdapter.ReviewItem()
                curGroupUser = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(curGroupUser,it.reviewer,this)
                item.reviewer = it.reviewer
                item.displayName = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(curGroupUser)
                item.feedback = it.feedback
                itemList += item
            }
            // Only reviewers resolved to a member, directly or through the feedback lookup, are
            // counted and listed.
            curGroupUser?.let { gu->
                tempGroup += gu
            }
        }
        mReviewCountTxt.text = String.format(getString(R.string.review_total_count_x),tempGroup.size)
        // When the review carries no review items, the count text and the index list are hidden.
        if (mInfo.mucReviewItemListCount == 0) {
            ViewUtils.gone(mReviewCountTxt)
            ViewUtils.gone(mIndexRV)
        }
        val adapter = ReviewListAdapter(this,tempGroup,itemList)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val indexAdapter = ReviewIndexAdapter(this, mInfo, mGroup!!)
        mIndexRV.adapter = indexAdapter
        val layoutManager = LinearLayoutManager(this)
        mIndexRV.layoutManager = layoutManager
        val builder = RecyclerViewItemDecoration.Builder.newBuilder()
        builder.setHeight(resources.getDimensionPixelOffset(R.dimen.review_index_collection_item_divider))
        builder.setColor(R.color.main_bg_dark)
        mIndexRV.addItemDecoration(RecyclerViewItemDecoration(this, builder.build()))
    }

    /**
     * Passes the names of everyone with a result to the group's getSomeGroupUser and shows the
     * size of the returned list as the unreviewed count.
     */
    private fun loadAllUnReviewer(){
        val result = mInfo.result
        result?:let{ Logger.w(TAG,"result is null");return@loadAllUnReviewer}
        val hasReviewTmp = mutableListOf<String>()
        val reviewResult = result.userReviewResultListList
        reviewResult?.forEach {
            hasReviewTmp += it.reviewer
        }
        val unReviewList = mGroup!!.getSomeGroupUser(hasReviewTmp)
        mReviewCountTxt.text = String.format(getString(R.string.unreview_total_count_x),unReviewList.size)
        val adapter = ReviewListAdapter(this, unReviewList, null)
        adapter.setClickListener { }
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Runs on resume and on every broadcast; a null group gets the non-secure colours.
     */
    private fun refreshViewOnAUKeyStatusChange(){
        //根据是否是密聊群改变界面颜色
        if (mGroup?.isSecurity == true) {
            mTitleBar.setBackgroundColor(resources.getColor(R.color.sec_title_unpress))
            mBackTxtBtn.setBackgroundResource(R.drawable.sec_title_selector)
        } else {
            mTitleBar.setBackgroundColor(resources.getColor(R.color.unsec_title_unpress))
            mBackTxtBtn.setBackgroundResource(R.drawable.unsec_title_selector)
        }
    }

    /**
     * Must run after setContentView because it looks up views; mInfo is set before the group
     * check, so it is assigned even when the screen closes early.
     */
    private fun init () {
        mPurpose = intent.getStringExtra("purpose")
        mBackTxtBtn = findViewById(R.id.tv_title_back)
        mReviewCountTxt = findViewById(R.id.tv_review_count)
        mRecyclerView = findViewById(R.id.rv_review_list)
        mIndexRV = findViewById(R.id.rv_index_list)
        mTitleBar = findViewById(R.id.main_head)
        mBackTxtBtn.setOnClickListener{
            finish()
        }

        mReviewId = intent.getLongExtra("review_id",-1)
        mInfo = GroupManager.getInstance().getMucReviewResultByVoteId(mReviewId)
        val groupName = intent.getStringExtra("aim_group")
        mGroup = GroupManager.getInstance().getGroupBySimpleName(groupName)
        // Both loaders dereference mGroup with !!, so the screen closes here instead of reaching
        // them.
        if (null == mGroup) {
            Logger.w(TAG,"group is null finish activity.")
            finish()
            return
        }
        // Any other purpose leaves both lists unbound.
        if("view_all_unviewer" == mPurpose){
            loadAllUnReviewer()
        }else if ("view_all_viewer" == mPurpose){
            loadAllReview()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_detail)
        // Pairs with the unregister in onDestroy, so onEventMainThread stops receiving once the
        // screen is gone.
        EventBusUtils.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Closes only when the destroyed review id matches this screen's.
     */
    fun onEventMainThread(event: RemoteDestroyReviewEvent) {
        if (mReviewId == event.reviewID) {
            Logger.i(TAG, "remote destroy review")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshViewOnAUKeyStatusChange()
    }

    override fun onStart() {
        super.onStart()
        var intentFilter = IntentFilter()
        intentFilter.addAction(BroadcastActions.REMOTE_DESTROY_REVIEW)
        registerReceiver(receiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }

    companion object {
        private const val TAG = "ReviewDetailActivity"
    }
}
