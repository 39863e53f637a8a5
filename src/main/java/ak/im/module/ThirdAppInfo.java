package ak.im.module;

/**
 * Another app that shares into this one: its name and logos.
 */
public class ThirdAppInfo {
    private String appName;
    private String appLogo;
    private String smallAppLogo;

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getSmallAppLogo() {
        return smallAppLogo;
    }
}
