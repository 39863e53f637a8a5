/*
 * Owns at most one Smack TCP connection and runs the whole login on it. It connects, attaches the
 * message listener, authenticates and stores the connection. It then loads contacts, groups, bots,
 * channels, privacy and approvals, and starts sync. login and resetConnection share the instance
 * lock, so a login cannot overlap another login or a reset. The outcome is a DetectResult;
 * afterwards watch reports drops and re-authentications as NetChangeEvents while Smack reconnects.
 */
package ak.im.sdk.manager

import ak.application.AKApplication
import ak.event.AutoLoginEvent
import ak.event.NetChangeEvent
import ak.im.AppContext
import ak.im.module.User
import ak.im.utils.EventBusUtils
import ak.im.utils.Logger
import app.smack.DetectResult
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.AbstractConnectionListener
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.sasl.SASLErrorException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import java.io.IOException

/**
 * The XMPP connection to the chosen server, and the login over it.
 */
class ConnectionManager private constructor() {
    /**
     * Set only by a login that got past authentication; resetConnection clears it and the next
     * login replaces it.
     */
    private var connection: XMPPTCPConnection? = null

    companion object {
        private const val TAG = "ConnectionManager"
        private val instance = ConnectionManager()

        @JvmStatic
        fun getInstance(): ConnectionManager = instance
    }

    fun getConnection(): XMPPConnection? = connection

    /** Connected and logged in. */
    val isEffective: Boolean
        get() = connection?.isAuthenticated == true

    /** Drops the connection, e.g. when another server is chosen. */
    @Synchronized
    fun resetConnection() {
        connection?.let {
            // A 500 ms reply timeout bounds how long the disconnect waits on the server.
            it.setReplyTimeout(500)
            it.disconnect()
        }
        connection = null
    }

    /**
     * Connects to the chosen server (discovered before) and logs in: code 0 on success, 441 when
     * the server refuses the password, 911 when it cannot be reached.
     */
    @Synchronized
    fun login(username: String, password: String): DetectResult {
        // Any earlier connection is dropped first. The lock is re-entrant and the login thread
        // already holds it, so this nested synchronized call does not block.
        resetConnection()
        val server = AppConfigManager.getInstance().server
        val config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(server.xmppDomain)
                .setHost(server.xmppHost)
                .setPort(server.xmppPort)
                .setUsernameAndPassword(username, password)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build()
        val conn = XMPPTCPConnection(config)
        return try {
            conn.connect()
            // The listener is attached before login, so it is in place from the moment
            // authentication completes.
            MessageListenerManager.getInstance().listen(conn)
            conn.login()
            // Stored before the loads below, which reach the server through this manager;
            // loadContactsFromRoster, for one, returns false while the connection is null.
            connection = conn
            // The logged-in user starts with a name and bare JID only. The contacts load adds him
            // to its profile query and copies the server's profile into this object.
            val me = User(username)
            me.jid = conn.user.asBareJid().toString()
            UserManager.getInstance().userMe = me
            ContactManager.getInstance().loadContactsFromRoster()
            GroupManager.getInstance().syncGroupsListInfo(0)
            BotManager.getSingleton().loadFollowedBots()
            ChannelManager.getSingleton().loadFollowedChannels()
            PrivacyManager.getInstance().loadFromServer()
            WorkflowManager.ApprovalLoader.getInstance().load()
            // Reached only when every load returned normally; an exception from any of them lands
            // in the catches below.
            watch(conn)
            AKApplication.setAppHadLogin(true)
            AKeyManager.getInstance().setSecMode(AppContext.get(), "stop")
            SyncManager.getSingleton().startSyncCheck()
            DetectResult(0, null)
        } catch (e: SASLErrorException) {
            Logger.w(TAG, "login refused:" + e.message)
            conn.disconnect()
            DetectResult(441, null)
        } catch (e: SmackException.ConnectionException) {
            Logger.w(TAG, "server unreachable:" + e.message)
            DetectResult(911, null)
        } catch (e: IOException) {
            Logger.w(TAG, "server unreachable:" + e.message)
            DetectResult(911, null)
        } catch (e: Exception) {
            Logger.w(TAG, "login failed:" + e.message)
            conn.disconnect()
            DetectResult(-1, e.message)
        }
    }

    /**
     * Tells the screens when the connection goes and when it comes back; Smack reconnects by itself
     * every few seconds.
     */
    private fun watch(conn: XMPPTCPConnection) {
        // The same reconnection manager gets a fixed 2-second delay between attempts, then has
        // automatic reconnection switched on.
        ReconnectionManager.getInstanceFor(conn).setFixedDelay(2)
        ReconnectionManager.getInstanceFor(conn).enableAutomaticReconnection()
        conn.addConnectionListener(object : AbstractConnectionListener() {
            override fun connectionClosedOnError(e: Exception) {
                EventBusUtils.sendEvent(NetChangeEvent.getInstance("connection-closed"))
            }

            // Also fires after each automatic reconnection, so the screens learn when the link is
            // back.
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                EventBusUtils.sendEvent(NetChangeEvent.getInstance("connection-authenticated"))
            }
        })
    }

    /** A login request: logs in with the stored account and tells the screens the result. */
    fun onEventAsync(event: AutoLoginEvent) {
        // The name follows EventBus's async handler convention, so a delivered event runs on a
        // background thread, where the blocking login belongs. The DetectResult itself is posted
        // as the reply event.
        val config = AppConfigManager.getInstance()
        EventBusUtils.sendEvent(login(config.username, config.password))
    }
}
