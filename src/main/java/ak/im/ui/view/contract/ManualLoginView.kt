/*
 * Declares what the login presenter may ask of the screen: read the key and password typed, clear
 * the password, and switch the form between its login, error and dialog states.
 */
package ak.im.ui.view.contract

/**
 * The login form, as the login presenter drives it.
 */
interface ManualLoginView {
    fun getLoginKey(): String
    fun getPassword(): String
    fun clearPwd()
    fun displayLoginView()
    fun enableLoginView()
    fun hideLoginAnimation()
    fun refreshViewWhenNetError()
    fun refreshViewWhenStartLogin(isAutoLogin: Boolean)
    fun selectLoginCategory(category: Int)
    fun showBindDialog(tip: String)
    fun showLoginResultDialog(des: String?, code: Int)
    fun showToast(msg: String?)
    fun showUpgradeHintDialog(des: String)
    fun showVerifyDialog(tip: String, changeTrust: Boolean)
}
