/*
 * Opens SignRankListActivity for the given group, passing its name as aim_group and, as from, the
 * hash code of the SignDetailActivity class reference.
 */
package app.im.ui.activity

import ak.im.module.Group
import android.content.Intent
import android.view.View

/**
 * The ranking entry on a member's sign-in detail: opens the group's rank list without its settings.
 */
class SignRankOpenClickListener(private val activity: SignDetailActivity, private val group: Group) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(activity, SignRankListActivity::class.java)
        intent.putExtra("aim_group", group.name)
        // The receiver can only match this marker by computing the same class-reference hash.
        intent.putExtra("from", SignDetailActivity::class.hashCode())
        activity.startActivity(intent)
    }
}
