/*
 * Asks the server to clear a group's sign-in records and reads its answer. The request is a set IQ
 * to the server's domain, with the protobuf request as Base64 text in a req child. The Provider
 * builds an instance with the no-argument constructor and decodes the reply's text into
 * mUpdateResult, which Java code reads through getmUpdateResult. It uses the same element name,
 * mucsignin, as the ranking request, and differs only in namespace.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import app.comm.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * Clears a group's sign-in records (mucsignin#reset, owner only): MucSignInResetRequest in,
 * MucSignInResetResponse back.
 */
class ResetSignIQ : IQ {
    private var request: Akeychat.MucSignInResetRequest? = null
    @get:JvmName("getmUpdateResult")
    var mUpdateResult: Akeychat.MucSignInResetResponse? = null

    constructor() : super("mucsignin", NAMESPACE)

    constructor(mucroomname: String) : super("mucsignin", NAMESPACE) {
        setType(IQ.Type.set)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        request = Akeychat.MucSignInResetRequest.newBuilder().setMucroomname(mucroomname).build()
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        // Only the sending instance has a request; a parsed reply writes an empty child.
        request?.let { xml.optElement("req", Base64Codec.encodeBytes(it.toByteArray())) }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = ResetSignIQ()
            while (true) {
                val event = parser.next()
                if (event == XmlPullParser.TEXT) {
                    // Every text event is decoded, so the last text before the closing mucsignin
                    // tag becomes the result. Text that does not parse as the response throws out
                    // of parse.
                    iq.mUpdateResult = Akeychat.MucSignInResetResponse.parseFrom(Base64Codec.decode(parser.text))
                } else if (event == XmlPullParser.END_TAG && parser.name == "mucsignin") {
                    return iq
                }
            }
        }
    }

    companion object {
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucsignin#reset"
    }
}
