/*
 * Queries the group sign-in records of one user in a chat room through an XMPP IQ. The
 * two-argument constructor addresses a get request from the signed-in user's JID to the configured
 * server's XMPP domain. getIQChildElementBuilder then packs the room name and username into a
 * MucSignInRecordRequest, Base64-encoded under req. Provider builds an empty instance, passes each
 * text node to parseResults to fill mResponse, and stops at the mucsignin end tag. The sending
 * constructor reads AppConfigManager and UserManager when it runs, so a server and a current user
 * must be available before it is built.
 */
package app.smack

import app.comm.Base64Codec
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 功能：获取考勤签到记录
 */
class GetSignRecordInfoIQ : IQ {
    var mResponse: Akeychat.MucSignInRecordResponse? = null
    private var isSend = true
    private var result: String? = null
    /**
     * Both request fields stay null on the receiving instance, which never builds a request.
     */
    private var mucRoomName: String? = null
    private var username: String? = null

    constructor() : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        isSend = false
    }

    constructor(mucroomname: String, username: String) : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        setType(IQ.Type.get)
        // The address comes from global configuration rather than from an IQFromTo argument.
        val server = AppConfigManager.getInstance().server
        setTo(server.xmppDomain)
        val myself = UserManager.getInstance().userMe
        setFrom(myself.jid)
        isSend = true
        this.mucRoomName = mucroomname
        this.username = username

    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            // The text is Base64-decoded before protobuf parsing. If either step fails, mResponse
            // keeps its earlier value and the loop in Provider continues.
            mResponse = Akeychat.MucSignInRecordResponse.parseFrom(Base64Codec.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("GetSignRecordInfoIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Ends the opening child tag so the req or result element nests inside it.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.MucSignInRecordRequest.newBuilder()
            builder.setMucroomname(mucRoomName)
            builder.setUsername(username)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            if (null != result) {
                xml.optElement("result", result)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val signInfoIQ = GetSignRecordInfoIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()

                if (eventType == XmlPullParser.TEXT) {
                    signInfoIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only the IQ's own closing tag ends parsing, so nested end tags are passed
                    // over.
                    if (parser.name == "mucsignin") {
                        done = true
                    }
                }
            }
            return signInfoIQ
        }
    }

    companion object
}
