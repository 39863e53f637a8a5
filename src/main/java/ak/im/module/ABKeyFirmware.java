/*
 * Plain holder of one firmware file's description. The MD5 starts null until BaseABKey.getMD5
 * computes it from the file at filePath.
 */
package ak.im.module;

/** A firmware file for a Bluetooth key: where it lies, its version, kind and MD5. */
public class ABKeyFirmware {
    private String filePath;
    private String version;
    private String type;
    private String md5;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
}
