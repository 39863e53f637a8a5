// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the security keys. Each user's vCard (vcard-temp; Vysper's own module answers a vCard
// as escaped text, so this one keeps the element) keeps their binding id
// ("type_serial") and passcode switch for them and their contacts; until the user writes it, it shows
// the key bound on the server. The bound key is the one given at sign-up (software key "akey.sw_<sn>")
// or in the seed ("bindingId"); akeyunbind lets it go when the request names it, or whichever with force.
// cadata names the certificate authority; /abkey/models and /abkey/firmware serve the Bluetooth key's firmware.
package standin.server;

import com.asim.protobuf.Akeychat;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.protocol.DefaultHandlerDictionary;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeysIqs extends DefaultModule {
    private static KeysIqs current;
    private final ServerData data;
    private final Map<String, XMLElement> vcards = new ConcurrentHashMap<>();

    KeysIqs(ServerData data) {
        this.data = data;
        current = this;
    }

    /** The keys side of the running server. */
    public static KeysIqs get() {
        return current;
    }

    /** The Bluetooth key's latest firmware, and the MD5 the server gives for it. */
    public final byte[] firmware = "ABK-1 firmware 2.0".getBytes(java.nio.charset.StandardCharsets.UTF_8);
    public String firmwareMd5;

    void register(StandInServer server) throws Exception {
        server.registerIq("akeyunbind", (ns, user, type, req) -> unbind(user, Akeychat.AKeyUnbindRequest.parseFrom(req)));
        server.registerIq("cadata", (ns, user, type, req) -> Akeychat.CaDataResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder()).setCaName("Example CA").build().toByteArray());
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(firmware)) md5.append(String.format("%02x", b));
        firmwareMd5 = md5.toString();
        // the device models (for a key's serial) with their latest firmware, and the firmware file
        server.registerHttp("/abkey/models", ex -> send(ex, ("[{\"name\":\"ABK-1\",\"firmware\":{\"version\":\"2.0\",\"url\":\"abkey/firmware/2.0\",\"md5\":\""
                + firmwareMd5 + "\"}}]").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.registerHttp("/abkey/firmware/2.0", ex -> send(ex, firmware));
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        ex.sendResponseHeaders(200, body.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The binding id of the key bound to the user on the server; "" when none. */
    public synchronized String boundKey(String user) {
        ServerData.User u = data.user(user);
        if (u.bindingId != null) return u.bindingId;
        return u.keySn == null || u.keySn.isEmpty() ? "" : "akey.sw_" + u.keySn;
    }

    private synchronized byte[] unbind(String user, Akeychat.AKeyUnbindRequest r) {
        Akeychat.OpBaseResult.Builder result = Akeychat.OpBaseResult.newBuilder();
        String bound = boundKey(user);
        if (bound.isEmpty() || !r.getForce() && !bound.equals(r.getBindingId())) {
            result.setReturnCode(1).setDescription("the key " + r.getBindingId() + " is not bound");
        } else {
            data.user(user).bindingId = "";
        }
        return Akeychat.AKeyUnbindResponse.newBuilder().setResult(result).build().toByteArray();
    }

    /** The user's vCard as kept, or the one showing the key bound on the server. */
    public XMLElement vcard(String user) {
        XMLElement kept = vcards.get(user);
        if (kept != null) return kept;
        return new XMLElementBuilder("vCard", "vcard-temp").startInnerElement("BINDINGID", "vcard-temp").addText(boundKey(user))
                .endInnerElement().startInnerElement("PASSCODESWITCH", "vcard-temp").addText("false").endInnerElement().build();
    }

    @Override
    public String getName() { return "stand-in vcard-temp"; }

    @Override
    public String getVersion() { return "1"; }

    @Override
    protected void addHandlerDictionaries(java.util.List<HandlerDictionary> dictionary) {
        dictionary.add(new DefaultHandlerDictionary(new DefaultIQHandler() {
            @Override
            protected boolean verifyNamespace(Stanza stanza) {
                return verifyInnerNamespace(stanza, "vcard-temp");
            }

            @Override
            protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                String user = (stanza.getTo() != null && stanza.getTo().getNode() != null ? stanza.getTo() : session.getInitiatingEntity()).getNode();
                return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
                        .addPreparedElement(vcard(user)).build();
            }

            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                vcards.put(session.getInitiatingEntity().getNode(), stanza.getFirstInnerElement());
                return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID()).build();
            }
        }));
    }
}
