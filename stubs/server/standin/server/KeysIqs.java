// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the security keys. Each user's vCard (vcard-temp; Vysper's own module answers a vCard
// as escaped text, so this one keeps the element) keeps their binding id
// ("type_serial") and passcode switch for them and their contacts; until the user writes it, it shows
// the key bound on the server. The bound key is the one given at sign-up (software key "akey.sw_<sn>")
// or in the seed ("bindingId"); akeyunbind lets it go when the request names it, or whichever with force.
// cadata names the certificate authority (caName in the seed); /abkey/models?serial= answers the model of the
// Bluetooth key with that serial and its latest firmware (abkeys in the seed), /abkey/firmware/<model>/<version>
// serves that firmware.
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

    /** The MD5 the server gives for each firmware file ("model/version"), taken when first asked. */
    public final Map<String, String> firmwareMd5 = new ConcurrentHashMap<>();

    void register(StandInServer server) throws Exception {
        server.registerIq("akeyunbind", (ns, user, type, req) -> unbind(user, Akeychat.AKeyUnbindRequest.parseFrom(req)));
        server.registerIq("cadata", (ns, user, type, req) -> Akeychat.CaDataResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder()).setCaName(data.caName).build().toByteArray());
        server.registerHttp("/abkey/models", this::models);
        server.registerHttp("/abkey/firmware/", ex -> {
            byte[] file = firmware(ex.getRequestURI().getPath().substring("/abkey/firmware/".length()));
            HttpApi.reply(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        });
    }

    /** The firmware file of a seeded model's version ("model/version"), or null. */
    private byte[] firmware(String file) {
        for (ServerData.ABKeySeed k : data.abkeys) {
            if (file.equals(k.model + "/" + k.firmware)) return (k.model + " firmware " + k.firmware).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }

    private String md5(String file) {
        return firmwareMd5.computeIfAbsent(file, f -> StandInServer.md5Hex(new String(firmware(f), java.nio.charset.StandardCharsets.UTF_8)));
    }

    private void models(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String serial = HttpApi.query(ex).get("serial");
        for (ServerData.ABKeySeed k : data.abkeys) {
            if (!k.serial.equals(serial)) continue;
            String file = k.model + "/" + k.firmware;
            Map<String, Object> model = Map.of("name", k.model, "firmware", Map.of("version", k.firmware, "url", "abkey/firmware/" + file, "md5", md5(file)));
            HttpApi.reply(ex, 200, "application/json", new com.google.gson.Gson().toJson(java.util.List.of(model)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        HttpApi.reply(ex, 404, "text/plain", ("no key with serial " + serial).getBytes(java.nio.charset.StandardCharsets.UTF_8));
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
