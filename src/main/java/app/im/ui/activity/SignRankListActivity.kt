/*
 * Shows a group's sign-in ranking, or a prompt to turn sign-in on when the group has it off.
 * onCreate resolves the group from the "aim_group" extra, keeps it and other screen state in
 * companion fields, and wires the click listeners. onResume then picks the open or closed layout,
 * rebuilding it only on the first show or when the group's open state no longer matches the
 * recorded model. initRank creates the shared list and adapter, and initListData refills that list
 * from a background server call.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.Group
import ak.im.module.RankedSignInfo
import ak.im.sdk.manager.AvatarManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.SignManager
import app.ui.view.RankListAdapter
import ak.im.utils.Logger

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager

import com.asim.protobuf.Akeychat

import kotlinx.android.synthetic.main.activity_sign_rank_list.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SignRankListActivity : SlideBaseActivity() {

    /**
     * Companion fields are shared by every instance of this screen and outlive any one of them.
     */
    companion object {

        lateinit var mGroup: Group

        /**
         * Only set in initRank, so initListData must not run before initRank has built it.
         */
        lateinit var list: ArrayList<RankedSignInfo>

        /**
         * Set true in onCreate so the first onResume builds the layout without reloading the list
         * a second time.
         */
        var isFirst = false

        lateinit var groupkey: String

        /**
         * true代表不带有设置界面
         */
        var fromWhere = false

        var order = false

        /**
         * Records which layout was last built, "open" or "close", so onResume can tell when the
         * group's state changed.
         */
        var model = "close"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_rank_list)
        // A missing extra becomes an empty key, the lookup below then finds no group, and the
        // screen finishes.
        groupkey = intent.getStringExtra("aim_group") ?: ""
        val group = GroupManager.getInstance().getGroupBySimpleName(
            GroupManager.getInstance().getSimpleNameByGroupname(groupkey)
        )
        if (group == null) {
            Logger.d("SignRankListActivity", "group is null")
            finish()
            return
        }
        val from = intent.getIntExtra("from", -1)
        // Matching the hash code of SignDetailActivity's class hides the setting button and skips
        // the item click listener.
        fromWhere = from == SignDetailActivity::class.hashCode()
        isFirst = true
        tv_title_back.setOnClickListener(SignRankFinishListener(this))
        mGroup = group
        sign_setting_btn.setOnClickListener(SignRankGoToSettingListener(this))
        if (fromWhere) {
            sign_setting_btn.gone()
        } else {
            sign_setting_btn.visible()
        }
        sign_continu.setOnClickListener(SignContinuClickListener(this))
        sign_cumulative.setOnClickListener(SignCumulativeClickListener(this))
        sign_rank.setOnClickListener(SignRankSortListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Example: sign-in was turned on in settings, so isOpenOfSign is true while model is
        // "close", which makes diff true and rebuilds via initRank.
        val diff = if (!isFirst) {
            if (mGroup.isOpenOfSign) {
                "open" != model
            } else {
                "close" != model
            }
        } else {
            false
        }
        if (isFirst || diff) {
            if (mGroup.isOpenOfSign) {
                initRank()
                model = "open"
            } else {
                initData()
                model = "close"
            }
        }
        // initRank has already loaded the list on the first show. Later resumes reload it, using
        // continuous counts (0) while sign_cumulative_view is gone and total counts (1) otherwise.
        if (isFirst) {
            isFirst = false
        } else if (mGroup.isOpenOfSign) {
            if (sign_cumulative_view.visibility == View.GONE) {
                initListData(0)
            } else {
                initListData(1)
            }
        }
    }

    internal fun initListData(type: Int) {
        // Any type other than 1 falls back to continuous-count ranking.
        val enum = if (type == 1) {
            Akeychat.RankingType.AllSignInCountDescType
        } else {
            Akeychat.RankingType.ContinuousSignInCountDescType
        }
        doAsync {
            val listR = SignManager.getInstance().getGroupSignInfoFromServer(
                mGroup.simpleName, enum
            )
            uiThread {
                // The dialog is dismissed even when the server returns null, and in that case the
                // old rows stay.
                iBaseActivity.dismissPGDialog()
                if (listR != null) {
                    // The list is refilled in place because the adapter holds this same list
                    // object.
                    list.clear()
                    list.addAll(listR)
                    rank_list.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initData() {
        sign_close.visible()
        sign_open.gone()
        val toOpenClickListener = SignRankSettingClickListener(this)
        to_open_sign.setOnClickListener(toOpenClickListener)
        AvatarManager.getInstance().loadImageFromResource(sign_img, R.drawable.sign_banner)
    }

    @SuppressLint("ResourceType")
    private fun initRank() {
        sign_open.visible()
        sign_close.gone()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rank_list.layoutManager = layoutManager
        list = arrayListOf()
        val adapter = RankListAdapter(this, list, mGroup)
        if (!fromWhere) {
            adapter.onItemClickListener = SignRankItemClickListener(this)
        }
        rank_list.adapter = adapter
        initListData(0)
    }

    /**
     * Hands the group's current sign-in settings to SignSettingActivity as extras.
     */
    internal fun goToSetting(group: Group) {
        val intent = Intent(this, SignSettingActivity::class.java)
        intent.putExtra("sign_in_message", group.passwordOfSign)
        intent.putExtra("sign_in_switch", group.isOpenOfSign)
        intent.putExtra("sign_in_public", group.isPublicOfSign)
        intent.putExtra("sign_in_auto", group.isAutoOfSign)
        intent.putExtra("aim_group", group.simpleName)
        startActivity(intent)
    }

    // the base's View.visible() and View.gone() take the JVM names visible(View) and gone(View)
    @JvmName("showView")
    fun visible(view: View) {
        view.visible()
    }

    @JvmName("hideView")
    fun gone(view: View) {
        view.gone()
    }
}
