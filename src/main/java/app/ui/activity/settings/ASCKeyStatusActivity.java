/*
 * Implements IASCKeyStatus: onResume asks a fresh ASCKeyStatusContext built on this screen to
 * check the card, and each of the five callbacks shows a fixed pair of labels through show().
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.modules.akey.ASCKeyStatusContext;
import ak.im.modules.akey.IASCKeyStatus;
import app.im.ui.activity.SwipeBackActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The SIM security card's state: whether the user is bound to a card, and whether the card in the
 * phone answers (and is the bound one). Read anew each time the screen shows.
 */
public class ASCKeyStatusActivity extends SwipeBackActivity implements IASCKeyStatus {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asck_status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new context each time, so the labels reflect the card now, not when the screen was
        // created.
        ASCKeyStatusContext.newInstance(this).refreshCurrentStatus();
    }

    /**
     * Both arguments are string resource ids, so setText(int) shows the text, not the number.
     */
    private void show(int binding, int online) {
        ((TextView) findViewById(R.id.tv_asck_binding)).setText(binding);
        ((TextView) findViewById(R.id.tv_asck_online)).setText(online);
    }

    @Override
    public void unBindingOffline() {
        show(R.string.asck_unbind, R.string.asck_offline);
    }

    @Override
    public void unBindingOnline() {
        show(R.string.asck_unbind, R.string.asck_online);
    }

    @Override
    public void bindingOffline() {
        show(R.string.asck_bound, R.string.asck_offline);
    }

    @Override
    public void bindingOnline() {
        show(R.string.asck_bound, R.string.asck_online);
    }

    @Override
    public void bindingOnLineDiff() {
        // Bound, and a card answers, but it is not the bound one.
        show(R.string.asck_bound_other, R.string.asck_online);
    }
}
