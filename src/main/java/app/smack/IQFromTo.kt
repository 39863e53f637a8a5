/*
 * Resolves both JIDs once, when an instance is built, from the configured server domain and the
 * current user's jid.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate

/**
 * Where a request goes (the server's domain) and who sends it (the logged-in user).
 */
class IQFromTo {
    val to: Jid = JidCreate.from(AppConfigManager.getInstance().server.xmppDomain)
    val from: Jid = JidCreate.from(UserManager.getInstance().userMe.jid)
}
