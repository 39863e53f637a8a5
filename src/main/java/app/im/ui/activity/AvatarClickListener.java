/*
 * Lets a group's owner or manager change its avatar. The camera's target file is set on
 * GroupInfoActivity first, and then the image-source dialog is shown; a tap by anyone else does
 * nothing.
 */
package app.im.ui.activity;

import android.view.View;

import java.io.File;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.ChatUtils;
import ak.im.utils.FileUtils;

/**
 * The owner or a manager picks a new avatar for the group: a shot with the camera into photoFile
 * (request 4) or a picture from the gallery (request 3), cropped after.
 */
class AvatarClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    AvatarClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.ownerOrManager) {
            // photoFile must be set before the dialog opens, so that a camera shot has a file
            // named for the user to go into.
            activity.photoFile = new File(FileUtils.getShotAvatarTempImageName(AppConfigManager.getInstance().getUsername()));
            ChatUtils.showDialogChooseImage(activity.getIBaseActivity());
        }
    }
}
