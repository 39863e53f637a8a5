/*
 * Builds a plain-text send intent whose text is the group's nickname, a space and its name. It
 * shows the system chooser titled with the nickname.
 */
package app.im.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Shares the group's card (its name and address) through the apps that take text.
 */
class ShareCardClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    ShareCardClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.group.getNickName() + " " + activity.group.getName());
        // Wrapping in a chooser makes the user pick the receiving app every time, with no saved
        // default.
        activity.startActivity(Intent.createChooser(send, activity.group.getNickName()));
    }
}
