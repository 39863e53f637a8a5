/*
 * Finishes a group-join notice for a member who is not a friend, once
 * ContactManager.queryStrangerUser returns their profile. It holds the values MucPresenceListener
 * collected so the notice can be sent from onNext. It also stores the first returned user as a
 * stranger and posts a RefreshUiEvent with refreshLocal set to false.
 */
package ak.im.sdk.manager;

import ak.event.RefreshUiEvent;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import de.greenrobot.event.EventBus;

import java.util.List;

class StrangerQuerySubscriber extends BaseObserver<List<User>> {
    final String roomJid;
    final Group group;
    final String memberJid;
    final long rightTime;
    final MucPresenceListener presenceListener;

    final String memberName;
    final String inviterName;

    StrangerQuerySubscriber(MucPresenceListener presenceListener,
                            Group group, String roomJid, String memberJid, long rightTime,
                            String memberName, String inviterName) {
        this.presenceListener = presenceListener;
        this.group = group;
        this.roomJid = roomJid;
        this.memberJid = memberJid;
        this.rightTime = rightTime;

        this.memberName = memberName;
        this.inviterName = inviterName;
    }

    @Override
    public void onError(Throwable throwable) {
        // A failed lookup sends no join notice; only the base observer's handling and a log line
        // happen.
        super.onError(throwable);
        Logger.e("MessageListenerManger", "queryStrangerUser failed user name u.getName()");
    }

    @Override
    public void onNext(List<User> users) {
        // An empty result sends nothing; otherwise only the first user is used, which matches the
        // single name that was queried.
        if (!users.isEmpty()) {
            Logger.i("MessageListenerManger", "queryStrangerUser success user name u.getName()");
            ContactManager.getInstance().addOrUpdateStrangerInRamAndDB(users.get(0));
            RefreshUiEvent refreshUiEvent = new RefreshUiEvent(false, users.get(0));
            refreshUiEvent.refreshLocal = false;
            EventBus.getDefault().post(refreshUiEvent);
            // Same visibility rule as for friends: owners and managers always get the notice,
            // other members only when the member list is not hidden.
            if (group.isOwnerOrManager(AppConfigManager.getInstance().getUsername()) || !group.isMemberHide())
                presenceListener.manager.notifyMemberJoined(roomJid,memberJid,rightTime,memberName,inviterName);
        }
    }
}
