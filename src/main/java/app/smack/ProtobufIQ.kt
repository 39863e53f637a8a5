/*
 * Sends a one-off request of the app's protocol and returns the raw protobuf bytes of the reply.
 * request registers a Provider for the element and namespace, sends a ProtobufIQ holding the
 * request, waits up to Smack's default reply timeout for the matching reply, and decodes its
 * result text. The one class serves both directions: the sending instance holds request bytes, the
 * parsed instance holds the result text, and getIQChildElementBuilder writes whichever it has.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.ConnectionManager
import app.comm.Base64Codec
import com.google.protobuf.MessageLite
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.jivesoftware.smack.provider.ProviderManager
import org.xmlpull.v1.XmlPullParser

/**
 * A request of the app's protocol that has no class of its own: the protobuf request in Base64
 * under "req", the reply's protobuf in Base64 under "result", in namespace
 * http://akey.im/protocol/xmpp/iq/<element>[#suffix].
 */
class ProtobufIQ : IQ {
    private var request: ByteArray? = null
    private var result: String? = null

    constructor(element: String, namespace: String) : super(element, namespace)

    constructor(element: String, namespace: String, request: MessageLite, type: Type) : super(element, namespace) {
        this.type = type
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        this.request = request.toByteArray()
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        // A sending instance writes req. Only an instance without request bytes writes its result,
        // and one with neither writes an empty child.
        if (request != null) {
            xml.optElement("req", Base64Codec.encodeBytes(request))
        } else if (result != null) {
            xml.optElement("result", result)
        }
        return xml
    }

    class Provider(private val element: String, private val namespace: String) : IQProvider<ProtobufIQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): ProtobufIQ {
            val iq = ProtobufIQ(element, namespace)
            while (true) {
                val event = parser.next()
                if (event == XmlPullParser.TEXT) {
                    // Keeps the last text seen before the closing element tag.
                    iq.result = parser.text
                } else if (event == XmlPullParser.END_TAG && parser.name == element) {
                    return iq
                }
            }
        }
    }

    companion object {
        /**
         * Sends the request over the logged-in connection and gives the reply's protobuf bytes;
         * throws when not connected, on an error reply or after the reply timeout.
         */
        @JvmStatic
        fun request(element: String, namespace: String, request: MessageLite, type: Type): ByteArray {
            val connection = ConnectionManager.getInstance().getConnection() ?: throw IllegalStateException("not connected")
            // Added on every call, so the reply is parsed as ProtobufIQ for this element and
            // namespace even when nothing else registered them.
            ProviderManager.addIQProvider(element, namespace, Provider(element, namespace))
            // The collector waits for the reply to this IQ's stanza id. nextResultOrThrow throws
            // on an error reply, or when nothing arrives within the timeout.
            val reply = connection.createStanzaCollectorAndSend(ProtobufIQ(element, namespace, request, type))
                    .nextResultOrThrow<ProtobufIQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
            return Base64Codec.decode(reply.result ?: "")
        }
    }
}
