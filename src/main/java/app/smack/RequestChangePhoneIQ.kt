/*
 * Builds and reads the IQ through which the user asks to change the phone number. The
 * three-argument constructor makes an outgoing get request. At serialization the phone and token
 * go into a protobuf PhoneNumberChangeReqRequest, base64-encoded in a "req" child. The no-argument
 * constructor serves the Provider, whose loop hands text events to parseResults until the closing
 * "phonenumberchangerequest" tag, and parseResults decodes them into mResponse.
 */
package app.smack

import app.comm.Base64Codec
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

//用户请求修改手机号
class RequestChangePhoneIQ : IQ {
    /**
     * True only for instances built to be sent, and picks between writing "req" and echoing a
     * received "result".
     */
    private var isSend = false
    private var mToken: String? = null
    private var mPhone: String? = null
    private var mResult: String? = null
    var mResponse: Akeychat.PhoneNumberChangeReqResponse? = null

    constructor() : super("phonenumberchangerequest", "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest") {
        isSend = false
    }

    constructor(fromTo: IQFromTo, phone: String, token: String) : super("phonenumberchangerequest", "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest") {
        type = IQ.Type.get
        to = fromTo.to
        from = fromTo.from
        isSend = true
        this.mPhone = phone
        this.mToken = token
    }


    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            // mResult is assigned before decoding, so a payload that fails to decode is still kept
            // as raw text while mResponse keeps its earlier value.
            mResult = parser.text
            mResponse = Akeychat.PhoneNumberChangeReqResponse.parseFrom(Base64Codec.decode(mResult))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("RequestChangePhoneIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.PhoneNumberChangeReqRequest.newBuilder()
            builder.opToken = mToken
            builder.phonenumber = mPhone
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else if (mResult != null)
            xml.optElement("result", mResult)

        return xml
    }

    companion object

    class Provider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = RequestChangePhoneIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "phonenumberchangerequest") {
                    done = true
                }
            }
            return iq
        }
    }
}
