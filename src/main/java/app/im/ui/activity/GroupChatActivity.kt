package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.GroupManager
import android.os.Bundle
import android.widget.TextView

/**
 * The chat of a group ("aim_group"), titled with its name.
 */
class GroupChatActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val aim = intent.getStringExtra("aim_group")
        val group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(aim))
        findViewById<TextView>(R.id.tv_title).text = group?.nickName ?: aim
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
    }
}
