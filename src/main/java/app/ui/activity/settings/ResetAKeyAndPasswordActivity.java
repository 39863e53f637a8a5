/*
 * Two actions: the key reset goes to ResetAkeyTask with ResetAKeyCallback, and the passcode reset
 * runs resetPasscode on an IO thread, with ResetAKeySubscriber receiving its boolean on the main
 * thread.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ContactManager;
import app.im.task.ResetAkeyTask;
import app.im.ui.activity.SwipeBackActivity;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Resets the security key: its binding (cleared on the server whichever key is bound, as for a lost
 * key) or its passcode (the key forgets it and asks for a new one; the switch in the vCard goes off).
 */
public class ResetAKeyAndPasswordActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_akey);
        findViewById(R.id.tv_reset_akey).setOnClickListener(v -> new ResetAkeyTask(this, true, new ResetAKeyCallback(this)).exec());
        findViewById(R.id.tv_reset_akey_password).setOnClickListener(v -> Observable.fromCallable(this::resetPasscode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResetAKeySubscriber(this)));
    }

    private boolean resetPasscode() {
        User me = ContactManager.getInstance().getUserMe();
        // Kept so the local user can be put back if the server refuses.
        boolean passcodeSwitch = me.getPasscodeSwitch();
        me.setPasscodeSwitch(false);
        // The switch is changed locally before the update is sent; on failure the old value
        // returns and the key keeps its passcode.
        if (!AKeyManager.updateUserAkeyRelatedInfo(1)) {
            me.setPasscodeSwitch(passcodeSwitch);
            return false;
        }
        // Cleared on the key only after the server accepted the change, so a refused update leaves
        // the key as it was.
        AKeyManager.getInstance().getWorkingAKey().clearPasscode();
        return true;
    }

    /** The binding is gone: the caller's screens show the keys anew. */
    void onResetSucceeded() {
        // Sets the result but does not close the screen.
        setResult(RESULT_OK);
    }
}
