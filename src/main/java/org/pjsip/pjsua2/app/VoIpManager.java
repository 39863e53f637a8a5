package org.pjsip.pjsua2.app;

/**
 * Audio and video calls. No call can be placed here (the calls come with their own area), so there
 * is never a current call; it keeps whether the user asked to log out during one.
 */
public class VoIpManager {
    private static final VoIpManager instance = new VoIpManager();
    private static volatile boolean isWantLogout;
    private Object mCurrentCall;

    public static VoIpManager getInstance() {
        return instance;
    }

    /**
     * The call in progress, or null.
     */
    public Object getmCurrentCall() {
        return mCurrentCall;
    }

    public static void setIsWantLogout(boolean wantLogout) {
        isWantLogout = wantLogout;
    }

    public static boolean isWantLogout() {
        return isWantLogout;
    }
}
