// Stand-in server (a replacement for the real server, for runs and tests).
// This file: answers the app's custom IQs (namespace http://akey.im/protocol/xmpp/iq/<name>[#suffix],
// request = Base64 protobuf in <req>) by calling the IqHandler registered for <name>.
package standin.server;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CustomIqModule extends DefaultModule {
    static final String PREFIX = "http://akey.im/protocol/xmpp/iq/";

    private final Map<String, IqHandler> handlers = new ConcurrentHashMap<>();

    void register(String name, IqHandler handler) {
        handlers.put(name, handler);
    }

    IqHandler handler(String name) {
        return handlers.get(name);
    }

    @Override
    public String getName() { return "stand-in custom IQs"; }

    @Override
    public String getVersion() { return "1"; }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(new Handler()));
    }

    private final class Handler extends DefaultIQHandler {
        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            XMLElement child = stanza.getFirstInnerElement();
            String ns = child == null ? null : child.getNamespaceURI();
            return ns != null && ns.startsWith(PREFIX);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return answer(stanza, session);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            return answer(stanza, session);
        }

        private Stanza answer(IQStanza stanza, SessionContext session) {
            XMLElement child = stanza.getFirstInnerElement();
            String ns = child.getNamespaceURI();
            String name = ns.substring(PREFIX.length());
            int hash = name.indexOf('#');
            if (hash >= 0) name = name.substring(0, hash);
            IqHandler handler = handlers.get(name);
            if (handler == null) return error(StanzaErrorCondition.SERVICE_UNAVAILABLE, stanza);
            byte[] result;
            try {
                byte[] request = new byte[0];
                List<XMLElement> req = child.getInnerElementsNamed("req");
                if (!req.isEmpty()) {
                    StringBuilder text = new StringBuilder();
                    for (XMLText t : req.get(0).getInnerTexts()) text.append(t.getText());
                    request = Base64.getMimeDecoder().decode(text.toString().trim());
                }
                Entity sender = session.getInitiatingEntity();
                result = handler.handle(ns, sender == null ? null : sender.getNode(), stanza.getType(), request);
            } catch (IqError e) {
                return e.reply(stanza, stanza.getTo() != null ? stanza.getTo() : session.getServerJID());
            } catch (Exception e) {
                e.printStackTrace();
                return error(StanzaErrorCondition.INTERNAL_SERVER_ERROR, stanza);
            }
            Entity from = stanza.getTo() != null ? stanza.getTo() : session.getServerJID();
            StanzaBuilder reply = StanzaBuilder.createIQStanza(from, stanza.getFrom(), IQStanzaType.RESULT, stanza.getID());
            reply.startInnerElement(child.getName(), ns)
                    .startInnerElement("result", ns)
                    .addText(Base64.getEncoder().encodeToString(result == null ? new byte[0] : result))
                    .endInnerElement()
                    .endInnerElement();
            return reply.build();
        }

        private Stanza error(StanzaErrorCondition condition, IQStanza stanza) {
            return ServerErrorResponses.getStanzaError(condition, stanza, StanzaErrorType.CANCEL, null, null, null);
        }
    }
}
