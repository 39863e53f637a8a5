/*
 * Observes the cache-clearing stream for a given dialog. Each emitted string swaps the dialog's
 * content for the clear-cache layout and lets an outside touch cancel it. Completion dismisses the
 * dialog. An error prints the trace, dismisses the dialog and logs.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import android.view.LayoutInflater;
import android.view.View;

import ak.im.utils.Logger;

class ClearCacheDialogObserver extends BaseObserver<String> {
    final SettingsActivity activity;
    final AKeyDialog dialog;

    @Override
    public void onComplete() {
        dialog.dismiss();
    }

    ClearCacheDialogObserver(SettingsActivity settingsactivity, AKeyDialog akeydialog) {
        this.activity=settingsactivity;
        dialog = akeydialog;
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        dialog.dismiss();
        Logger.e("SettingsActivity", "remove cache error when clear cache");
    }

    @Override
    public void onNext(String s) {
        // The emitted value is not read; each emission sets the same layout again.
        View view = LayoutInflater.from(activity.context).inflate(R.layout.dialog_clearcache, null);
        dialog.setCanceledOnTouchOutside(true).setView(view);
    }
};
