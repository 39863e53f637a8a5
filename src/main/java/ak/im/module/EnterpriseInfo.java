/*
 * A public-field holder of a server entry. Its getters mirror three of the public fields, and both
 * support flags default to false.
 */
package ak.im.module;

/**
 * A server a person can choose, as the server registry describes it.
 */
public class EnterpriseInfo {
    public String id;
    public String serverName;
    public String logoUrl;
    public String discoverHost;
    public String discoverToken;
    public boolean supportRegisterUser;
    public boolean supportSmsService;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public String getDiscoverHost() {
        return discoverHost;
    }
}
