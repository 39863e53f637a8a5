/*
 * Receives the result of composing a group avatar. On success it stores the local file path on the
 * group and then posts a GroupAvatarComposeCompleteEvent for that group. On error it removes the
 * avatar URL from the manager's composingGroups, if that collection exists.
 */
package ak.im.sdk.manager;

import ak.event.GroupAvatarComposeCompleteEvent;
import ak.im.module.Group;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

class GroupAvatarObserver extends BaseObserver<String> {

    final AvatarManager manager;
    final String avatarUrl;
    final Group group;

    GroupAvatarObserver(AvatarManager manager, String avatarUrl, Group group) {
        this.manager = manager;
        this.avatarUrl = avatarUrl;
        this.group = group;
    }

    @Override
    public void onComplete() {
        Logger.w("GlideImageManager", "calculate job complete");
    }

    @Override
    public void onError(Throwable e) {
        Logger.w("GlideImageManager", "compose group avatarUrl failed");
        if (null != manager.composingGroups) {
            manager.composingGroups.remove(avatarUrl);
        }
    }

    @Override
    public void onNext(String localPathUrl) {
        Logger.i("GlideImageManager", "we need check local url:" + localPathUrl);
        // The path is set before the event is posted, so a handler reading this group object sees
        // the new path.
        group.setLocalAvatarPath(localPathUrl);   //通知更新头像
        EventBusUtils.sendEvent(new GroupAvatarComposeCompleteEvent(group));

    }
}
