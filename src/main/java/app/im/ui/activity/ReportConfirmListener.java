/*
 * Handles the confirm button of the report dialog: it closes the dialog, sends the report for the
 * held message off the main thread, and shows a success or failure toast back on the main thread.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;

import android.content.DialogInterface;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Confirms a report: the message goes to the server, and the user is told whether it arrived.
 */
class ReportConfirmListener implements DialogInterface.OnClickListener {
    private final MenuOpObserver observer;
    private final ChatMessage message;

    ReportConfirmListener(MenuOpObserver observer, ChatMessage message) {
        this.observer = observer;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The base activity is fetched once, before the work starts, so both result handlers toast
        // through the same screen.
        IBaseActivity base = observer.presenter.activity.getIBaseActivity();
        // reportMessage runs on the IO scheduler. A false result and a thrown error both end in
        // the failure toast, so the user hears back either way.
        Observable.fromCallable(() -> MessageManager.getInstance().reportMessage(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> base.showToast(ok ? R.string.report_success : R.string.report_failed),
                        e -> base.showToast(R.string.report_failed));
    }
}
