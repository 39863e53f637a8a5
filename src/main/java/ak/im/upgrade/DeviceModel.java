/*
 * Holds a model's name and its firmware VersionInfo behind getters only, with no setters.
 */
package ak.im.upgrade;

/** A Bluetooth key model as the server knows it, with its latest firmware. */
public class DeviceModel {
    private String name;
    private VersionInfo firmware;

    public String getName() { return name; }
    public VersionInfo getFirmware() { return firmware; }
}
