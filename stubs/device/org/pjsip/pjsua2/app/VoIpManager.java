// Stand-in for a device: the VoIP/SIP media engine (pjsip). No SIP media can run here, so no
// video server is there and a call cannot be placed.
package org.pjsip.pjsua2.app;

public class VoIpManager {
    private static final VoIpManager instance = new VoIpManager();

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
}
