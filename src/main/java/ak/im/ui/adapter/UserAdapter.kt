/*
 * Keeps the chosen users in users and mirrors them in the given LinearLayout. Every change clears
 * the container and inflates one row per user again, so the rows always match the list. Rows show
 * the users' display names, and each delete button carries its user as the tag.
 */
package ak.im.ui.adapter

import ak.im.R
import ak.im.module.User
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The users chosen for a form's field, shown in container; each row's remove button (tagged with
 * its user) goes to onDelete.
 */
class UserAdapter(private val container: LinearLayout) {
    /**
     * Read when rows are built; setting it later leaves the rows already shown on the old listener
     * until the next change.
     */
    var onDelete: View.OnClickListener? = null
    val users = ArrayList<User>()

    fun addUsers(more: List<User>) {
        // A user whose name already appears, whether in the list or earlier in more, is skipped,
        // so adding the same person twice keeps one row.
        for (u in more) if (users.none { it.name == u.name }) users.add(u)
        show()
    }

    fun deleteItemByPosition(user: User) {
        // Matches by equals, not by name; an absent user still triggers a rebuild.
        users.remove(user)
        show()
    }

    fun deleteAllUser() {
        users.clear()
        show()
    }

    private fun show() {
        container.removeAllViews()
        for (u in users) {
            val row = LayoutInflater.from(container.context).inflate(R.layout.item_workflow_user, container, false)
            row.findViewById<TextView>(R.id.user_name).text = u.displayName
            val delete = row.findViewById<View>(R.id.iv_delete)
            delete.tag = u
            delete.setOnClickListener(onDelete)
            container.addView(row)
        }
    }
}
