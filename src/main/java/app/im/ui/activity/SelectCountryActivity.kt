/*
 * Lists the country_codes string array as tappable rows. A tap saves that code in AppConfigManager
 * and finishes with RESULT_OK, so the caller reads the choice from the config, not from the result
 * intent.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.sdk.manager.AppConfigManager
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Picks the country calling code for the phone typed in sign-up and reset.
 */
class SelectCountryActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.country_list)
        for (entry in resources.getStringArray(R.array.country_codes)) {
            // Each entry splits at its first '|'. For example, "Name|86" gives the name "Name" and
            // the code "86", shown as "Name +86". An entry without '|' gives the whole string to
            // both parts.
            val name = entry.substringBefore('|')
            val code = entry.substringAfter('|')
            val row = LayoutInflater.from(this).inflate(R.layout.country_item, list, false) as TextView
            row.text = "$name +$code"
            row.setOnClickListener {
                AppConfigManager.getInstance().countryCode = code
                setResult(Activity.RESULT_OK)
                finish()
            }
            list.addView(row)
        }
    }
}
