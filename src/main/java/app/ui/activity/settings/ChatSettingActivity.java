/*
 * Loads the sound switch from the stored privacy setting and sends each user change to the server
 * as the string "true" or "false".
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.sdk.manager.PrivacyManager;
import ak.view.AKSwitchBtn;
import app.im.task.SetMessageNoticeSoundTask;
import app.im.ui.activity.SwipeBackActivity;

import android.os.Bundle;

/**
 * The chat settings: the message sound switch, set on the server (SetMessageNoticeSoundTask, which rolls
 * it back on a refusal) and kept by PrivacyManager.
 */
public class ChatSettingActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        AKSwitchBtn sound = findViewById(R.id.msg_sound_toggle_btn);
        // Set before the listener is attached, so showing the stored value never sends a request.
        sound.setCheckedImmediatelyNoEvent(PrivacyManager.Companion.getInstance().getPrivacySwitch("pushsoundswitch"));
        sound.setOnCheckedChangeListener((button, isChecked) ->
                new SetMessageNoticeSoundTask("pushsoundswitch", String.valueOf(isChecked), sound).execute());
    }
}
