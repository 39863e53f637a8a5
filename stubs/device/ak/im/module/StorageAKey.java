// Stand-in for the TF-card and USB security keys (devices; none can be attached here). They are
// attached when the system properties "tfkey" and "usbkey" give their serial numbers.
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

public class StorageAKey extends AKey {
    private final String type;
    private final String serial;

    private StorageAKey(String type, String serial) {
        this.type = type;
        this.serial = serial;
    }

    public static List<AKey> attached() {
        List<AKey> keys = new ArrayList<>();
        if (!System.getProperty("tfkey", "").isEmpty()) keys.add(new StorageAKey("akey.tf", System.getProperty("tfkey")));
        if (!System.getProperty("usbkey", "").isEmpty()) keys.add(new StorageAKey("akey.usb", System.getProperty("usbkey")));
        return keys;
    }

    @Override
    public String getType() { return type; }

    @Override
    public String getSerialNumber() { return serial; }
}
