/*
 * Builds and reads the clear-screen IQ for a group room. The two-argument constructor makes an
 * outgoing get request whose "req" child holds a base64 protobuf naming the room. The no-argument
 * constructor serves the Provider, which passes every text event to parseResults until the closing
 * "clearscreen" tag. isSend decides which child serialization writes.
 */
package app.smack

import app.comm.Base64Codec
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

//用来清屏的iq
class MucroomClearScreenIQ : IQ {
    private var isSend = false
    private var mGroupName: String? = null
    var mResponse: Akeychat.MucroomClearScreenResponse? = null
    private var mResult: String? = null

    constructor() : super("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen") {
        isSend = false
    }

    constructor(fromTo: IQFromTo, groupName: String) : super("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen") {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isSend = true
        this.mGroupName = groupName
    }


    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw text is kept before decoding, so mResult is set even when decoding fails,
            // and mResponse then stays unchanged.
            mResult = parser.text
            mResponse = Akeychat.MucroomClearScreenResponse.parseFrom(Base64Codec.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("MucroomClearScreenIQ", "encounter excp in parse results" + e.message)
        }

    }


    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child's opening tag before any content is appended.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.MucroomClearScreenRequest.newBuilder()
            builder.mucroom = mGroupName
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else if (mResult != null)
            xml.optElement("result", mResult)

        return xml
    }

    companion object

    class Provider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = MucroomClearScreenIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                // Each text node overwrites the previous result, so the last one before the end
                // tag is what remains.
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "clearscreen") {
                    done = true
                }
            }
            return iq
        }
    }
}
