/*
 * Handles the server's clear-screen reply for one group. Return code 0 deletes the group's
 * messages locally through MessageManager; any other code shows the server's description as a
 * toast.
 */
package ak.im.utils;

import ak.im.module.Group;
import ak.im.sdk.manager.MessageManager;
import ak.rx.BaseObserver;

import com.asim.protobuf.Akeychat;

import java.util.Collections;

/**
 * When the server cleared the group's messages for everyone, they go here too.
 */
class ClearScreenObserver extends BaseObserver<Akeychat.MucroomClearScreenResponse> {
    private final Group group;

    ClearScreenObserver(Group group) {
        this.group = group;
    }

    @Override
    public void onNext(Akeychat.MucroomClearScreenResponse response) {
        if (response.getResult().getReturnCode() == 0) {
            // Nothing is deleted locally unless the server reports success.
            MessageManager.getInstance().deleteMessagesLocal(group.getName(), Collections.emptyList());
        } else {
            ChatUtils.showToast(response.getResult().getDescription());
        }
    }
}
