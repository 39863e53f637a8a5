/*
 * Describes an empty presence extension, written as an "x" element with a fixed namespace and no
 * content. A provider reads it back by building a fresh instance and skipping parser events until
 * the closing "x" tag. The element carries no fields, so its appearance in a presence is the whole
 * message.
 */
package app.smack

import ak.im.utils.Logger
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class DeleteAllMessagePresence : ExtensionElement {
    override fun toXML(): String {
        // Only the opening and closing tags are produced, with elementName and namespace supplying
        // the tag and xmlns.
        val xml = "<" + elementName +
                " xmlns=\"" +  namespace + "\">" +
                "</" + elementName + ">"
        return xml
    }

    override fun getElementName(): String {
        return "x";
    }

    override fun getNamespace(): String {
        return  "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageincludemiyun";
    }

    companion object {
        private var tag = "DeleteAllMessagePresence"
    }

    class Provider : ExtensionElementProvider<DeleteAllMessagePresence>(){
        override fun parse(parser: XmlPullParser, initialDepth: Int): DeleteAllMessagePresence {
            var done = false
            val presence = DeleteAllMessagePresence()
            while (!done){
                try {
                    val eventType = parser.next()
                    val elementName = parser.name

                    if (eventType == XmlPullParser.END_TAG && elementName == "x") {
                        done = true
                    }
                }catch (e : Exception){
                    Logger.w(tag, "parse excp")
                    e.printStackTrace()
                    break
                }
            }
            return presence
        }

    }
}
