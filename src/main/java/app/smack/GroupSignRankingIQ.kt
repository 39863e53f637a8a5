/*
 * Asks the server for a group's sign-in ranking of a given type and reads the answer. The request
 * is a get IQ to the server's domain, with the protobuf request as Base64 text in a req child. The
 * Provider builds an instance with the no-argument constructor and decodes the reply's text into
 * mResult, which Java code reads through getmResult.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import app.comm.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * A group's sign-in ranking (mucsignin#ranking): MucSignInRankingRequest in, MucSignInRankingResult back.
 */
class GroupSignRankingIQ : IQ {
    private var request: Akeychat.MucSignInRankingRequest? = null
    @get:JvmName("getmResult")
    var mResult: Akeychat.MucSignInRankingResult? = null

    constructor() : super("mucsignin", NAMESPACE)

    constructor(mucroomname: String, type: Akeychat.RankingType) : super("mucsignin", NAMESPACE) {
        setType(IQ.Type.get)
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        request = Akeychat.MucSignInRankingRequest.newBuilder().setMucroomname(mucroomname).setType(type).build()
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        // A parsed reply has no request, so it writes no req child.
        request?.let { xml.optElement("req", Base64Codec.encodeBytes(it.toByteArray())) }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = GroupSignRankingIQ()
            while (true) {
                val event = parser.next()
                // Every text event is decoded in turn, so the last text before the closing
                // mucsignin tag is the one kept. Text that does not parse as the result throws out
                // of parse.
                if (event == XmlPullParser.TEXT) {
                    iq.mResult = Akeychat.MucSignInRankingResult.parseFrom(Base64Codec.decode(parser.text))
                } else if (event == XmlPullParser.END_TAG && parser.name == "mucsignin") {
                    return iq
                }
            }
        }
    }

    companion object {
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucsignin#ranking"
    }
}
