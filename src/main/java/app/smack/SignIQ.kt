/*
 * Builds and reads the sign-in IQ for a group room. The two-argument constructor makes an outgoing
 * set request addressed to the configured server domain from the current user's jid. Serialization
 * packs the room name and auto-sign-in flag into a protobuf, base64-encoded in a "req" child. The
 * Provider builds an empty instance and decodes each text event into mResponse until the closing
 * "mucsignin" tag.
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
 * 签到iq
 */
class SignIQ : IQ {
    private var isSend = false
    private var mucroomname: String? = null
    private var isAuto = false
    private var mResult: String? = null
    var mResponse: Akeychat.MucSignInResponse? = null

    constructor() : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {

        isSend = false
    }

    constructor(mucroomname: String, isAuto: Boolean) : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {
        type = IQ.Type.set
        // Both addresses are read from the managers' singletons when the object is built, so the
        // server configuration and the signed-in user must be available by then.
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isSend = true
        this.mucroomname = mucroomname
        this.isAuto = isAuto

    }


    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            mResult = parser.text
            // If decoding throws, the error is logged and mResponse keeps its earlier value.
            mResponse = Akeychat.MucSignInResponse.parseFrom(Base64Codec.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("SignIQ", "encounter excp in parse results" + e.message)
        }

    }


    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.MucSignInRequest.newBuilder()
            builder.mucroomname = mucroomname
            builder.isAutoSignin = isAuto
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else if (mResult != null)
            xml.optElement("result", mResult)

        return xml
    }

    companion object

    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = SignIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                // Every text event, whitespace included, is passed on, and the last one read wins.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "mucsignin") {
                    done = true
                }
            }
            return iq
        }
    }

}
