/*
 * Requests an upload token through an XMPP IQ. The sending instance packs a record type and a size
 * into a protobuf request, which is written Base64-encoded in a req element. Provider builds a
 * receiving instance from the server's reply: it passes each text node to parseResults, which
 * decodes it into a GetSeaweedfsUploadTokenResponse read through getmResponse. Parsing stops at
 * the closing freeseaweedfschunksuploadtoken tag. The isSend flag, fixed by whichever constructor
 * ran, decides which child element getIQChildElementBuilder writes.
 */
package app.smack

import app.comm.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class FreeSeaweedUploadTokenIQ : IQ {

    /**
     * True writes the encoded request; false echoes the received result text instead.
     */
    private var isSend = true

    private var type:Akeychat.RecordType? = null
    private var result: String? = null
    private var size: Long = 0
    /**
     * Stays null until parseResults succeeds, and stays null if Base64 decoding or protobuf
     * parsing throws.
     */
    private var response: Akeychat.GetSeaweedfsUploadTokenResponse? = null

    fun getmResponse():Akeychat.GetSeaweedfsUploadTokenResponse?{
        return response
    }


    constructor() : super("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken") {
        isSend = false
    }

    constructor(type: Akeychat.RecordType,size:Long,fromTo: IQFromTo):super("freeseaweedfschunksuploadtoken", "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken") {
        isSend = true
        this.type = type
        this.size = size
        setType(IQ.Type.get)
        setTo(fromTo.to)
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the opening child tag before any inner element is appended.
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.GetFreeSeaweedfsUploadTokenRequest.newBuilder()
            builder.type = type
            builder.size = size
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            xml.optElement("result", result)
        }
        return xml
    }


    fun parseResults(parser: XmlPullParser) {
        try {
            this.result = parser.text
            // Each text event overwrites result, so with several text nodes the last one that
            // parses wins.
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Codec.decode(result))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Provider : IQProvider<IQ>(){
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val freeSeaweedUploadIQ = FreeSeaweedUploadTokenIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    freeSeaweedUploadIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "freeseaweedfschunksuploadtoken") {
                    done = true
                }
            }
            return freeSeaweedUploadIQ
        }

    }

    companion object
}
