/*
 * Fetches the pending approval list for a user through an XMPP IQ that carries a Base64-encoded
 * protobuf payload. The constructor that takes a username builds a get request whose req element
 * holds a GetApprovalListRequest. Provider uses the no-argument constructor to build the reply
 * object. It feeds every text node to parseResults, which decodes it into mResponse, and stops at
 * the getapprovelist end tag. Decode failures are printed and logged as warnings, and mResponse is
 * left as it was.
 */
package app.smack

import app.comm.Base64Codec
import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 功能：获取待审批列表
 */
class GetApprovalListIQ : IQ {
    /**
     * Filled only on the receiving side, with the last text node that decoded successfully.
     */
    var mResponse: Akeychat.GetApprovalListResponse? = null
    private var isSend = true
    private var result: String? = null
    /**
     * Empty until the sending constructor stores the caller's value.
     */
    private var username: String = ""



    constructor() : super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        isSend = false
    }

    /**
     * The username goes into the request. Unlike the upload-token IQ, this one sets from as
     * well as to.
     */
    constructor(fromTo: IQFromTo, username: String):super("getapprovelist", "http://akey.im/protocol/xmpp/iq/getapprovelist"){
        setType(IQ.Type.get)
        setTo(fromTo.to)
        setFrom(fromTo.from)
        this.username = username
        isSend = true
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            result = parser.text
            mResponse = Akeychat.GetApprovalListResponse.parseFrom(Base64Codec.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("GetApprovalListIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetApprovalListRequest.newBuilder()
            builder.setUsername(username)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // If the reply held no text, result stays null and no result element is written.
            if (null != result) {
                xml.optElement("result", result)
            }
        }
        return xml
    }

    class Provider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val mApprovalIQ = GetApprovalListIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()

                // Every text node inside the IQ is passed on. A later node that decodes replaces
                // mResponse, while one that fails leaves the previous value.
                if (eventType == XmlPullParser.TEXT) {
                    mApprovalIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    // End tags of nested elements are ignored, so the loop runs until the IQ's own
                    // closing tag.
                    if (parser.name == "getapprovelist") {
                        done = true
                    }
                }
            }
            return mApprovalIQ
        }
    }

    companion object
}
