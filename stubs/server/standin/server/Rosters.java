// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the server's rosters, Vysper's in-memory ones, except that removing a contact (a friend deleted)
// really removes it (Vysper's own removeContact does nothing) and ends the friendship on both sides: the
// contact's roster drops the user too, whether the contact is online or not.
package standin.server;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;

import java.util.Iterator;

final class Rosters extends MemoryRosterManager {
    @Override
    public synchronized void removeContact(Entity user, Entity contact) throws RosterException {
        drop(user, contact);
        drop(contact, user);
    }

    private void drop(Entity owner, Entity other) throws RosterException {
        for (Iterator<RosterItem> it = retrieve(owner.getBareJID()).iterator(); it.hasNext(); ) {
            if (it.next().getJid().getBareJID().equals(other.getBareJID())) it.remove();
        }
    }
}
