package app.im.ui.activity;

import android.content.Intent;
import android.view.View;
import ak.application.AKApplication;

/**
 * The owner or a manager picks a new avatar for the group from the gallery (request 3; cropped after).
 */
class AvatarClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    AvatarClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.ownerOrManager) {
            AKApplication.isPickingImage = true;
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 3);
        }
    }
}
