/*
 * Holds a release's version, download URL and MD5 as strings behind getters only, with no setters.
 */
package ak.im.upgrade;

/** A firmware release: its version, where to fetch it, and its MD5. */
public class VersionInfo {
    private String version;
    private String url;
    private String md5;

    public String getVersion() { return version; }
    public String getUrl() { return url; }
    public String getMd5() { return md5; }
}
