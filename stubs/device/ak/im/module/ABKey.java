// Stand-in for the Bluetooth security key (a device; no Bluetooth here). It is present when the
// system property "abkey" describes it as serial/passcode/firmware version, with "/refuse" when the
// key refuses to be unbound or "/lost" when it drops the passcode check (e.g. -Dabkey=BT0001/1234/1.0).
// press() stands for a press of its button.
package ak.im.module;

public class ABKey extends BaseABKey {
    public interface OnABKeyDisconnectedListener { void onABKeyDisconnected(); }
    public interface OnReconnectionExceptionListener { void onReconnectionException(); }
    public interface OnKeyListener { void onKey(); }

    private static ABKey last;
    private boolean connected;
    private String firmwareVersion;
    private OnABKeyDisconnectedListener disconnectedListener;
    private OnReconnectionExceptionListener reconnectionListener;
    private OnKeyListener keyListener;

    public ABKey() {
        last = this;
    }

    private static String[] data() {
        String d = System.getProperty("abkey", "");
        return d.isEmpty() ? null : d.split("/");
    }

    /** Whether the key answers the search. */
    public boolean lookForABKey() {
        return data() != null;
    }

    /** Connects to the key before it is set up; whether it answered. */
    public boolean bindingBeforeInit() {
        connected = data() != null;
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnectABKey(boolean notify) {
        connected = false;
        if (notify && disconnectedListener != null) {
            disconnectedListener.onABKeyDisconnected();
        }
    }

    @Override
    public String getSerialNumber() {
        return data() == null ? "" : data()[0];
    }

    public String getFirmwareVersion() {
        return firmwareVersion != null ? firmwareVersion : data() == null ? "" : data()[2];
    }

    /** Checks the passcode: 2 no connection, 1 wrong, 3 right (the button confirms it). */
    public int verifyPasscode(String passcode) {
        if (!connected) {
            return 2;
        }
        if (data().length > 3 && "lost".equals(data()[3])) {
            return 2;
        }
        return data()[1].equals(passcode) ? 3 : 1;
    }

    /** The key keeps its own passcode. */
    @Override
    public boolean hasPasscode() {
        return true;
    }

    /** Opens the key with its passcode (checked by the key itself). */
    @Override
    public boolean active(String passcode) {
        return verifyPasscode(passcode) == 3;
    }

    /** The key lets its binding go with its passcode, unless it refuses. */
    public boolean unbind(String passcode) {
        return data() != null && data()[1].equals(passcode) && !(data().length > 3 && "refuse".equals(data()[3]));
    }

    /** Flashes the firmware, whose MD5 was taken; the key runs its version afterwards. */
    public boolean updateFirmware(ABKeyFirmware firmware) {
        if (!connected || firmware == null || firmware.getMd5() == null) {
            return false;
        }
        firmwareVersion = firmware.getVersion();
        return true;
    }

    public void setOnABKeyDisconnectedListener(OnABKeyDisconnectedListener l) { disconnectedListener = l; }
    public void setOnReconnectionExceptionListener(OnReconnectionExceptionListener l) { reconnectionListener = l; }
    public void setOnKeyListener(OnKeyListener l) { keyListener = l; }

    /** The key's button is pressed. */
    public static void press() {
        if (last != null && last.keyListener != null) {
            last.keyListener.onKey();
        }
    }
}
