// Stand-in for a device: the VoIP/SIP media engine (pjsip). No SIP media can run here, so no
// video server is there, a call cannot be placed and there is never a current call; it keeps
// whether the user asked to log out during one.
package org.pjsip.pjsua2.app;

public class VoIpManager {
    private static final VoIpManager instance = new VoIpManager();
    private static volatile boolean isWantLogout;

    public static VoIpManager getInstance() {
        return instance;
    }

    public boolean isSupportVideoMcu() {
        return false;
    }

    public boolean isThreeTeeVideoServer() {
        return false;
    }

    /** false: no call engine here. */
    public boolean isCallAvailable() {
        return false;
    }

    /** Starts a call with the people named; nothing starts without the engine. */
    public void launchAVConference(java.util.List<String> names, String groupName, boolean video, boolean conference) {
        System.out.println("VoIpManager stand-in: no call engine, call to " + names + " not started");
    }

    /** The call in progress: none here. */
    public Object getmCurrentCall() {
        return null;
    }

    public static void setIsWantLogout(boolean wantLogout) {
        isWantLogout = wantLogout;
    }

    public static boolean isWantLogout() {
        return isWantLogout;
    }
}
