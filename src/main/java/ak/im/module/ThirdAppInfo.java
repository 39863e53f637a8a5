/*
 * Holds another app's name and two logo values. They are set once in the constructor and read
 * through getters, and no setter changes them afterward.
 */
package ak.im.module;

/**
 * Another app that shares into this one: its name and logos.
 */
public class ThirdAppInfo {
    private String appName;
    private String appLogo;
    private String smallAppLogo;

    public ThirdAppInfo(String appName, String appLogo, String smallAppLogo) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.smallAppLogo = smallAppLogo;
    }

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
