// Stand-in for the SIM security card SDK (com.jallanex; a device in the phone's SIM slot, not
// served here). A card is in the slot when the system property "safetycard" gives its value.
package com.jallanex.security;

import android.content.Context;

public class SafetyCard {
    private boolean open;

    public SafetyCard(Context context) {
    }

    /** Opens the channel to the card; false when no card answers. */
    public boolean openChannel() {
        open = !System.getProperty("safetycard", "").isEmpty();
        return open;
    }

    /** The card's value (read through the open channel). */
    public String getCardInfo() {
        return open ? System.getProperty("safetycard") : null;
    }

    public void closeChannel() {
        open = false;
    }
}
