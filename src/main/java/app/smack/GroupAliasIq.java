/*
 * Turns the server's member response into a simple answer. A return code of 0 becomes the literal
 * "success"; any other code becomes the server's description, so callers compare result with
 * "success". The group and list version numbers are copied from the response unchanged.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

/**
 * The server's answer to setting the user's alias in a group: "success" or why not, with the
 * group's and the group list's new versions.
 */
public class GroupAliasIq {
    public final String result;
    private final long mGroupVersionCode;
    private final long mListVersionCode;

    public GroupAliasIq(Akeychat.MucRoomMemberResponse response) {
        result = response.getResult().getReturnCode() == 0 ? "success" : response.getResult().getDescription();
        mGroupVersionCode = response.getVersion();
        mListVersionCode = response.getListVersion();
    }

    public long getmGroupVersionCode() {
        return mGroupVersionCode;
    }

    public long getmListVersionCode() {
        return mListVersionCode;
    }
}
