/*
 * Immutable event holding the login type string in a public final field, plus a static test for
 * that string.
 */
package ak.event;

/**
 * Asks for a login with the stored account; loginType tells how it came about.
 */
public class AutoLoginEvent {
    public final String loginType;

    public AutoLoginEvent(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Logins that use the stored password rather than one just typed.
     */
    public static boolean isAutoLogin(String loginType) {
        // A substring match, so a type such as relogin_auto_login also counts; null gives false.
        return loginType != null && loginType.contains("auto_login");
    }
}
