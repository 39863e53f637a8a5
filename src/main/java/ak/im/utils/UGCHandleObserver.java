/*
 * Acts on the object a QR code scan resolved to, and picks the screen by the object's runtime
 * type. Both outcomes first dismiss the progress dialog. A user opens a chat when already a
 * contact and a profile otherwise. A group opens a chat, or a preview when not joined. Channels
 * and bots open their chats, a JSON result opens its "info" link in a viewer, and a server config
 * is applied only when the scan came from ChooseEnterpriseActivity. Any other type does nothing
 * after the dismissal.
 */
package ak.im.utils;

import ak.event.CloseEnterpriseChooseEvent;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.Group;
import ak.im.module.ServerConfig;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;
import ak.rx.BaseObserver;
import app.im.ui.activity.IBaseActivity;
import app.im.ui.activity.ChooseEnterpriseActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

/**
 * Opens what a recognised QR code names: a contact's chat (a stranger's profile), a group (its
 * preview when the user is not in it),
 * a channel, a bot, a web page; a server found is chosen on the server choice, which closes, and elsewhere
 * shown by name. A failure shows its reason.
 */
class UGCHandleObserver extends BaseObserver<Object> {
    private final IBaseActivity base;
    private final Activity activity;
    private final boolean isAddFriend;
    private final String typeInfo;

    UGCHandleObserver(IBaseActivity base, Activity activity, boolean isAddFriend, String typeInfo) {
        this.base = base;
        this.activity = activity;
        this.isAddFriend = isAddFriend;
        this.typeInfo = typeInfo;
    }

    @Override
    public void onNext(Object result) {
        base.dismissPGDialog();
        if (result instanceof User) {
            User user = (User) result;
            // The contact check goes by user name, while the chat and the profile are opened by
            // JID.
            if (ContactManager.getInstance().contactersContainsKey(user.getName())) {
                ChatUtils.startChatActivity(activity, user.getJID(), null, "single", null);
            } else {
                ChatUtils.startUserInfoActivity(activity, user.getJID());
            }
        } else if (result instanceof Group && !GroupManager.getInstance().isGroupExist(((Group) result).getSimpleName())) {
            // Reached only for groups the user has not joined; that test must stay ahead of the
            // plain Group branch, or every group would open as a chat.
            ChatUtils.startGroupInfoOrGroupPreviewActivity(activity, ((Group) result).getSimpleName());
        } else if (result instanceof Group) {
            ChatUtils.startChatActivity(activity, ((Group) result).getName(), null, "group", null);
        } else if (result instanceof ChannelInfo) {
            ChatUtils.startChannelChatActivity(activity, ((ChannelInfo) result).name, null, null);
        } else if (result instanceof BotInfo) {
            ChatUtils.startBotChatActivity(activity, ((BotInfo) result).name, null, null);
        } else if (result instanceof JSONObject) {
            // The "info" text is parsed as a URI as it is, and opening it is left to whatever app
            // handles ACTION_VIEW for it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((JSONObject) result).getString("info"))));
        } else if (result instanceof ServerConfig && activity instanceof ChooseEnterpriseActivity) {
            // Becomes the current server, and the close event tells the server choice screen to
            // go; elsewhere only the server's name is shown.
            AppConfigManager.setCurrentServerConfig((ServerConfig) result);
            EventBusUtils.sendEvent(new CloseEnterpriseChooseEvent());
        } else if (result instanceof ServerConfig) {
            base.showToast(((ServerConfig) result).getServerName());
        }
    }

    @Override
    public void onError(Throwable e) {
        base.dismissPGDialog();
        // The error's message is used as the toast text.
        base.showToast(e.getMessage());
    }
}
