/*
 * Wraps the reply as Gson fills it; data stays null when the reply has no data object.
 */
package ak.im.modules.redpacket

/**
 * The server's answer for a page of the user's red-packet records (returnCode 0) or why not.
 */
class RedPacketResponse {
    var returnCode = 0
    var description: String? = null
    var data: RedPacketData? = null
}
