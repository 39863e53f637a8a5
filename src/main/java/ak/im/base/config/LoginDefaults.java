/*
 * Chooses the login category the login screen starts with, from the saved app configuration.
 */
package ak.im.base.config;

import ak.im.sdk.manager.AppConfigManager;

public class LoginDefaults {
    /**
     * The category saved at the last login, else 2 (account id); 1 is phone.
     */
    public static int getDefaultLoginCategory() {
        int saved = AppConfigManager.getInstance().getLoginCategory();
        // A saved 0 means nothing was stored yet, so a saved 1 returns 1 and a saved 0 returns 2.
        return saved == 0 ? 2 : saved;
    }
}
