/*
 * A single-field editor. The caller opens it through startForResult with a type code, and the
 * starting value travels under the extra key that keyOf picks. The trimmed edit comes back under
 * that same key with RESULT_OK. The type also picks the title, with a generic edit title for
 * unknown codes. Because both directions use keyOf, caller and editor agree on the key without
 * passing it.
 */
package app.im.ui.activity

import ak.im.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

/**
 * Edits one text of a profile and returns it: mod_type 8 the remark ("nicknameremark"), 25 the
 * group alias ("group_alias"), 6 a group's name ("group_name"), 7 its notice ("group_description"), 27 the WeChat nick, 30 the WhatsApp id and 17 the own account id ("mod_value").
 */
class UserInfoModActivity : SwipeBackActivity() {
    /**
     * Zero when the extra is missing, which gives the generic title and the mod_value key.
     */
    private var modType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_mod)
        modType = intent.getIntExtra("mod_type", 0)
        val title = findViewById<TextView>(R.id.tv_title)
        title.setText(
            when (modType) {
                8 -> R.string.set_remark
                25 -> R.string.set_group_alias
                6 -> R.string.group_name
                7 -> R.string.group_description
                27 -> R.string.wechat_nick
                30 -> R.string.whatsapp_id
                17 -> R.string.akey_id_label
                else -> R.string.edit
            }
        )
        val input = findViewById<EditText>(R.id.mod_input)
        // Types without a key of their own, such as 27, 30 and 17, read and return their text
        // under mod_value.
        input.setText(intent.getStringExtra(keyOf(modType)))
        findViewById<TextView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.mod_confirm).setOnClickListener {
            // Reading modType again here gives the same key that startForResult used for the
            // starting value.
            setResult(Activity.RESULT_OK, Intent().putExtra(keyOf(modType), input.text.toString().trim()))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun keyOf(modType: Int): String = when (modType) {
            8 -> "nicknameremark"
            25 -> "group_alias"
            6 -> "group_name"
            7 -> "group_description"
            else -> "mod_value"
        }

        /** Opens the editor for the text, the result comes with requestCode = modType. */
        @JvmStatic
        fun startForResult(activity: Activity, modType: Int, value: String?) {
            val intent = Intent(activity, UserInfoModActivity::class.java)
            intent.putExtra("mod_type", modType)
            // A null value is sent as an empty string, so the field starts blank; for example,
            // type 6 with null puts "" under group_name.
            intent.putExtra(keyOf(modType), value ?: "")
            activity.startActivityForResult(intent, modType)
        }
    }
}
