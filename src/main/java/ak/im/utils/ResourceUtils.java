package ak.im.utils;

import ak.im.AppContext;
import ak.im.sdk.manager.AppConfigManager;

public class ResourceUtils {
    public static String getStrByResId(int resId) {
        return AppContext.get().getString(resId);
    }

    /**
     * The phone saved for the account of that user name.
     */
    public static String getCellphoneByName(String name) {
        AppConfigManager config = AppConfigManager.getInstance();
        return name != null && name.equals(config.getUsername()) ? config.getPhone() : null;
    }
}
