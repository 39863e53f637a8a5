/*
 * The contract for the presenter of the server-choosing screen: query a server by id, load what
 * was found, then choose it, or choose again.
 */
package ak.presenter

/**
 * Drives the server choice: look a server up by id, show it, choose it.
 */
interface IChooseEnterprisePresenter {
    val trailServerSpannableString: CharSequence
    fun init()
    fun queryEnterprise(id: String)
    fun loadServer(data: String)
    fun chooseEnterprise()
    fun chooseEnterpriseAgain()
}
