// Stand-in server (a replacement for the real server, for runs and tests).
// This file: a refusal an IqHandler throws; the custom IQ module answers it as an error IQ with that
// condition (e.g. "bad-request"), the text inside the condition element and a <text> element, each
// optional.
package standin.server;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public final class IqError extends Exception {
    private final String condition;
    private final String conditionText;
    private final String text;

    public IqError(String condition, String conditionText, String text) {
        super(condition + ": " + (text != null ? text : conditionText));
        this.condition = condition;
        this.conditionText = conditionText;
        this.text = text;
    }

    Stanza reply(IQStanza stanza, Entity from) {
        StanzaBuilder b = StanzaBuilder.createIQStanza(from, stanza.getFrom(), IQStanzaType.ERROR, stanza.getID());
        b.startInnerElement("error", NamespaceURIs.JABBER_CLIENT).addAttribute("type", "cancel");
        b.startInnerElement(condition, NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_STANZAS);
        if (conditionText != null) b.addText(conditionText);
        b.endInnerElement();
        if (text != null) {
            b.startInnerElement("text", NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_STANZAS).addText(text).endInnerElement();
        }
        b.endInnerElement();
        return b.build();
    }
}
