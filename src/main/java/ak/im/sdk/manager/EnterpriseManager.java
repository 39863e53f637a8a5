/*
 * Fetches a registry entry over HTTP by id, parses the JSON reply with Gson and turns it into a
 * pending ServerConfig that getTmpServer hands out later. The server already in use is read from
 * AppConfigManager instead, and its stored JSON text is parsed again on each request. Only
 * queryEnterprise and a direct holdServer call change the pending server.
 */
package ak.im.sdk.manager;

import ak.im.module.AKStrException;
import ak.im.module.EnterpriseInfo;
import ak.im.module.ServerConfig;
import ak.network.ServerDiscoveryApi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Looks servers up in the server registry by their id, and holds the one found until it is chosen.
 */
public class EnterpriseManager {
    private static final EnterpriseManager instance = new EnterpriseManager();
    /**
     * Written only by holdServer, and each call replaces the previous value. Nothing here clears
     * it, and it is a different object from the server AppConfigManager returns.
     */
    private ServerConfig tmpServer;

    public static EnterpriseManager getInstance() {
        return instance;
    }

    public ServerConfig getTmpServer() {
        return tmpServer;
    }

    /**
     * The registry entry of the chosen server, or null when none is chosen.
     */
    public EnterpriseInfo getCurrentEnterpriseInfo() {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        // The stored JSON is parsed again on every call, so each caller gets a new EnterpriseInfo
        // object.
        return server == null ? null : parseEnterprise(server.getSeverData());
    }

    public static EnterpriseInfo parseEnterprise(String severData) {
        return severData == null ? null : new Gson().fromJson(severData, EnterpriseInfo.class);
    }

    /**
     * The server registered under id; a registry that has none gives its description as an
     * AKStrException.
     */
    public Observable<EnterpriseInfo> queryEnterprise(String id) {
        // A new Retrofit client is built for each call, using the discovery URL current at that
        // moment. The scalars converter hands the reply body on as plain text for the map step
        // below.
        ServerDiscoveryApi api = new Retrofit.Builder().baseUrl(ServerConfig.getTmpDiscoverUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(ServerDiscoveryApi.class);
        return api.queryEnterprise(id).map(text -> {
            JsonObject json = new Gson().fromJson(text, JsonObject.class);
            // A non-zero returnCode becomes an AKStrException thrown inside map, which Rx delivers
            // to onError instead of an item.
            if (json.get("returnCode").getAsInt() != 0) {
                throw new AKStrException(json.get("description").getAsString());
            }
            // The enterprise object is serialized back to JSON text, so the held ServerConfig
            // stores the entry as the registry sent it and parseEnterprise can read it again
            // later.
            return holdServer(json.get("enterprise").toString());
        });
    }

    /**
     * Keeps the entry as the server to choose next.
     */
    public EnterpriseInfo holdServer(String severData) {
        EnterpriseInfo info = parseEnterprise(severData);
        ServerConfig server = new ServerConfig();
        server.setSeverData(severData);
        server.setDiscoverHost(info.discoverHost);
        server.setToken(info.discoverToken);
        server.setSupportRegisterUser(info.supportRegisterUser);
        server.setSupportSmsService(info.supportSmsService);
        tmpServer = server;
        return info;
    }
}
