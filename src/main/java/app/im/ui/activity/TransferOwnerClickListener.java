/*
 * Shows a dialog listing every group member except the logged-in user. Picking one closes the
 * dialog and runs the owner transfer in a RunOperationTask with a progress text. Two lists are
 * built side by side, the members and their display names, so the tapped row's position picks the
 * matching member. Any result other than "success" is shown as a toast, and a thrown exception
 * becomes the server-unavailable text.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import ak.im.R;
import ak.im.module.GroupUser;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.ChatUtils;
import ak.view.AKeyDialog;
import app.im.task.RunOperationTask;
import java.util.ArrayList;
import java.util.List;

/**
 * The owner picks the member to hand the group to; the server makes them owner and tells the members.
 */
class TransferOwnerClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    TransferOwnerClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<GroupUser> members = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (GroupUser member : activity.group.getMemberMap().values()) {
            // Members are compared by user name with the saved login name, which leaves the
            // current user out of the choices.
            if (!member.getUser().getName().equals(AppConfigManager.getInstance().getUsername())) {
                members.add(member);
                names.add(member.getDisplayName());
            }
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTitle(activity.getString(R.string.transfer_group_owner));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            String newOwner = members.get(position).getUser().getName();
            new RunOperationTask(() -> {
                String result;
                try {
                    result = GroupManager.getInstance().transferGroupOwner(activity.group, newOwner);
                } catch (Exception e) {
                    // A thrown exception becomes the server-unavailable message, which then goes
                    // to the same toast as a refusal.
                    result = activity.getString(R.string.message_server_unavailable);
                }
                // The literal comes first, so a null result also counts as a failure without
                // throwing here.
                if (!"success".equals(result)) {
                    ChatUtils.showToast(result);
                }
            }, R.string.changeing_group, false, activity.getIBaseActivity()).execute("transfer");
        });
        dialog.setView(list).setCanceledOnTouchOutside(true).show();
    }
}
