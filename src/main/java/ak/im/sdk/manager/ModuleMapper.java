/*
 * Rx map step that records each incoming server config as the app's current one and passes it
 * downstream unchanged; the one shared instance holds no state.
 */
package ak.im.sdk.manager;

import ak.im.module.ServerConfig;

import io.reactivex.functions.Function;

public final class ModuleMapper implements Function<ServerConfig, ServerConfig> {

    public static final ModuleMapper instance = new ModuleMapper();

    private ModuleMapper() {
        //no instance
    }

    @Override
    public ServerConfig apply(ServerConfig serverConfig) throws Exception {
        AppConfigManager.setCurrentServerConfig(serverConfig);
        return serverConfig;
    }
}
