/*
 * Holds the chosen server's settings and a pair of process-wide temporary discovery overrides. The
 * discovery URL comes from an app resource, and the temporary URL falls back to it while it is
 * unset, whereas the temporary port has no fallback. Instance fields mirror the registry entry and
 * what discovery returned; most have only getters, so they are filled as a whole. effective is
 * transient, so it is not kept when the object is serialized and reads as false on an object
 * rebuilt that way.
 */
package ak.im.module;

import ak.im.AppContext;
import ak.im.R;

import android.net.Uri;

/**
 * The chosen server: its registry entry (severData, the entry's JSON) and what discovery told of
 * it. Effective once discovered for the current login.
 */
public class ServerConfig {
    /**
     * Static, so it is shared by all instances and outlives any one ServerConfig; while it is
     * null, getTmpDiscoverUrl answers with the resource URL.
     */
    private static String tmpDiscoverUrl;
    /**
     * Starts at 0 and, unlike the URL, never falls back to getDiscoverPort.
     */
    private static int tmpDiscoverPort;

    private String severData;
    private String discoverHost;
    private String token;
    private String serverName;
    private String xmppDomain;
    private String xmppHost;
    private int xmppPort;
    private String apiHost;
    private String ossCenterHost;
    private boolean supportRegisterUser;
    private boolean supportSmsService;
    private boolean supportBurn;
    private int maxMemberCount;
    private boolean supportChannel;
    private boolean supportBot;
    private boolean allowAutoAddFriend;
    private transient boolean effective;

    /**
     * Where the server registry and discovery answer: a setting of the app.
     */
    public static String getDiscoverUrl() {
        // Read afresh on each call through the application context, so that context must already
        // exist.
        return AppContext.get().getString(R.string.discover_url);
    }

    public static int getDiscoverPort() {
        return Uri.parse(getDiscoverUrl()).getPort();
    }

    public static String getTmpDiscoverUrl() {
        // Example: before setTmpDiscoverUrl is called, or after it is given null, this returns the
        // resource URL.
        return tmpDiscoverUrl == null ? getDiscoverUrl() : tmpDiscoverUrl;
    }

    public static void setTmpDiscoverUrl(String url) {
        tmpDiscoverUrl = url;
    }

    public static int getTmpDiscoverPort() {
        return tmpDiscoverPort;
    }

    public static void setTmpDiscoverPort(int port) {
        tmpDiscoverPort = port;
    }

    public String getSeverData() {
        return severData;
    }

    public void setSeverData(String severData) {
        this.severData = severData;
    }

    public String getDiscoverHost() {
        return discoverHost;
    }

    public void setDiscoverHost(String discoverHost) {
        this.discoverHost = discoverHost;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerName() {
        return serverName;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public String getApiHost() {
        return apiHost;
    }

    /** The host (and port) of the service that tells where the app is published; discovery names it. */
    public String getOssCenterHost() {
        return ossCenterHost;
    }

    public boolean isSupportRegisterUser() {
        return supportRegisterUser;
    }

    public boolean isSupportSmsService() {
        return supportSmsService;
    }

    /**
     * Unlike the other support flags, these two can be changed after the object is built.
     */
    public void setSupportRegisterUser(boolean supportRegisterUser) {
        this.supportRegisterUser = supportRegisterUser;
    }

    public void setSupportSmsService(boolean supportSmsService) {
        this.supportSmsService = supportSmsService;
    }

    public boolean isSupportChannel() {
        return supportChannel;
    }

    public boolean isSupportBot() {
        return supportBot;
    }

    public boolean isEffective() {
        return effective;
    }

    public void setEffective(boolean effective) {
        this.effective = effective;
    }

    public boolean isSupportBurn() {
        return supportBurn;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    /** A friend may be added without a request when no role decides. */
    public boolean isAllowAutoAddFriend() {
        return allowAutoAddFriend;
    }
}
