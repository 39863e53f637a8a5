/*
 * Base for the settings requests, each one an element name under PREFIX, which also forms its
 * namespace. A subclass builds its request with the two-argument constructor, which makes a set IQ
 * to the server's domain and keeps the protobuf bytes. Its own static block registers a Provider
 * with a supplier of its no-argument constructor. On a reply, the Provider creates that empty
 * instance, takes the last text inside the element, Base64-decodes it and passes it to the
 * subclass's parseResult before returning the instance.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import app.comm.Base64Codec;

import com.google.protobuf.MessageLite;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The common form of the settings requests: the protobuf request in Base64 under "req", the
 * reply's protobuf in Base64 under "result", in namespace http://akey.im/protocol/xmpp/iq/<element>.
 */
abstract class SettingIQ extends IQ {
    static final String PREFIX = "http://akey.im/protocol/xmpp/iq/";
    private byte[] request;

    SettingIQ(String element) {
        super(element, PREFIX + element);
    }

    SettingIQ(String element, MessageLite request) {
        super(element, PREFIX + element);
        // Every request starts as a set; a subclass may change the type after this constructor
        // returns, as SetPhoneSearchStanza does for queries.
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Serialised once here; the bytes are written as Base64 each time the IQ is turned into
        // XML.
        this.request = request.toByteArray();
    }

    /** The reply's decoded result. */
    abstract void parseResult(byte[] result) throws Exception;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // A reply instance made by Provider has no request, so it writes an empty child.
        if (request != null) {
            xml.optElement("req", Base64Codec.encodeBytes(request));
        }
        return xml;
    }

    /** Parses a reply into a fresh instance of the request's class. */
    static final class Provider<T extends SettingIQ> extends IQProvider<T> {
        private final java.util.function.Supplier<T> create;

        Provider(java.util.function.Supplier<T> create) {
            this.create = create;
        }

        @Override
        public T parse(XmlPullParser parser, int initialDepth) throws Exception {
            // The supplier gives a fresh instance of the request's own class, so parseResult fills
            // the subclass's own fields.
            T iq = create.get();
            String text = "";
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    // trim removes whitespace around the Base64 text before decoding. An exception
                    // thrown by parseResult propagates out of parse.
                    iq.parseResult(Base64Codec.decode(text.trim()));
                    return iq;
                }
            }
        }
    }
}
