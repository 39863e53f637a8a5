/*
 * Opens SignDetailActivity for the tapped rank entry, passing its username, the group's simpleName
 * and the SignRankListActivity class hash as "from".
 */
package app.im.ui.activity

import app.ui.view.RankListAdapter

import android.content.Intent
import android.view.View

class SignRankItemClickListener(private val activity: SignRankListActivity) : RankListAdapter.OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        // The position indexes the shared static list directly, so the adapter must show that same
        // list.
        val info = SignRankListActivity.list[position]
        val signInInfo = info.userMucSignInInfo
        val intent = Intent(activity, SignDetailActivity::class.java)
        intent.putExtra("name", signInInfo.username)
        intent.putExtra("groupName", SignRankListActivity.mGroup.simpleName)
        intent.putExtra("from", SignRankListActivity::class.hashCode())
        activity.startActivity(intent)
    }

}
