// Stand-in server (a replacement for the real server, for runs and tests).
// This file: Vysper's offline storage (XEP-0160) for the stand-in: keeps the stanzas for users who are
// offline until they send their first presence. Unlike Vysper's MemoryOfflineStorageProvider it can show
// what it holds without handing it out, and drop single messages (for message destroy requests).
// Vysper adds no delay element when it hands the stanzas out; they go out exactly as they were stored.
package standin.server;

import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.AbstractOfflineStorageProvider;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class OfflineStore extends AbstractOfflineStorageProvider {
    private final Map<String, List<Stanza>> held = new LinkedHashMap<>(); // by the recipient's bare JID

    /** Called by Vysper (through receive, which keeps only the stanza kinds XEP-0160 stores). */
    @Override
    protected synchronized void storeStanza(Stanza stanza) {
        held.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(stanza);
    }

    /** Called by Vysper when the user comes online: hands the stanzas out and forgets them. */
    @Override
    public synchronized Collection<Stanza> getStanzasForBareJID(String bareJid) {
        List<Stanza> stanzas = held.remove(bareJid);
        return stanzas == null ? Collections.emptyList() : stanzas;
    }

    /** What is held for a bare JID, oldest first; nothing is taken out. */
    synchronized List<Stanza> peek(String bareJid) {
        List<Stanza> stanzas = held.get(bareJid);
        return stanzas == null ? Collections.emptyList() : new ArrayList<>(stanzas);
    }

    /** Drops every held stanza that matches; returns the dropped ones. */
    synchronized List<Stanza> remove(Predicate<Stanza> match) {
        List<Stanza> removed = new ArrayList<>();
        for (List<Stanza> stanzas : held.values()) {
            for (Iterator<Stanza> it = stanzas.iterator(); it.hasNext(); ) {
                Stanza s = it.next();
                if (match.test(s)) {
                    removed.add(s);
                    it.remove();
                }
            }
        }
        return removed;
    }
}
