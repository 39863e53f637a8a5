/*
 * Holds the views and the submitting flag that SignUpClickListener works with. showSignUpLoading
 * and hideSignUpLoading pair up around a request and keep the flag and the button's enabled state
 * in step. mSignUpAnim is shown through visible and hidden again by hideSignUpLoading.
 */
package app.im.ui.activity

import ak.im.R
import app.ui.view.ClearEditText
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

/**
 * The new account's profile: the nickname, and optional contact ids; then the sign-up itself.
 */
class InputProfilesActivity : SwipeBackActivity() {
    lateinit var mNameEt: ClearEditText
    lateinit var mSignUpAnim: View
    /**
     * True only between showSignUpLoading and hideSignUpLoading.
     */
    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_profiles)
        mNameEt = findViewById(R.id.mNameEt)
        mSignUpAnim = findViewById(R.id.mSignUpAnim)
        findViewById<TextView>(R.id.tv_title_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_sign_up).setOnClickListener(SignUpClickListener(this))
    }

    fun showToast(resId: Int) {
        iBaseActivity.showToast(resId)
    }

    fun isSubmitting(): Boolean = submitting

    /**
     * Only the flag and the button change here; the animation view is left to the caller.
     */
    fun showSignUpLoading() {
        submitting = true
        findViewById<Button>(R.id.btn_sign_up).isEnabled = false
    }

    fun hideSignUpLoading() {
        submitting = false
        findViewById<Button>(R.id.btn_sign_up).isEnabled = true
        mSignUpAnim.visibility = View.GONE
    }

    // the base's View.visible() takes the JVM name visible(View)
    @JvmName("showView")
    fun visible(view: View?) {
        // A null view is ignored.
        view?.visibility = View.VISIBLE
    }
}
