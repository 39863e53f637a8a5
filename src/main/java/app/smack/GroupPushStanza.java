/*
 * Registers its reply provider when the class is first loaded, so constructing a request also
 * makes its reply parseable. The request goes out through SettingIQ as a set IQ to the server's
 * domain. parseResult counts the reply as a success only when its return code is 0.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Switches a group's messages' push for the user on ("open") or off ("close"); the reply tells
 * whether the server took it.
 */
public class GroupPushStanza extends SettingIQ {
    static final String ELEMENT = "mucroompush";

    static {
        ProviderManager.addIQProvider(ELEMENT, PREFIX + ELEMENT, new Provider<>(GroupPushStanza::new));
    }

    private boolean success;

    GroupPushStanza() {
        super(ELEMENT);
    }

    public GroupPushStanza(String groupName, String status) {
        // Only the exact string open turns push on; any other status, null included, sends false.
        super(ELEMENT, Akeychat.MucRoomMemberRequest.newBuilder().setRoom(groupName).setPush("open".equals(status)).build());
    }

    @Override
    void parseResult(byte[] result) throws Exception {
        success = Akeychat.MucRoomMemberResponse.parseFrom(result).getResult().getReturnCode() == 0;
    }

    public boolean isSuccess() {
        return success;
    }
}
