/*
 * Receives the result of the cache size scan that comes before clearing. A non-null result closes
 * the scanning dialog and opens a confirmation dialog: its title shows the total size, and its
 * message shows the data and log sizes, each formatted by FileUtils.longSizeToStr. Confirming
 * calls clearCache with the original dialog, and cancelling only closes. A null result logs a
 * warning and leaves the scanning dialog open. An error closes it.
 */
package app.ui.activity.settings;

import ak.im.R;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

class ClearCacheSearchObserver extends BaseObserver<SettingsActivity.CacheSizeInfo> {
    final SettingsActivity activity;
    final AKeyDialog dialog;

    ClearCacheSearchObserver(SettingsActivity activity, AKeyDialog akeydialog) {
        this.activity=activity;
        dialog = akeydialog;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Logger.e("SettingsActivity", "search cache error when clear cache");
        dialog.dismiss();
    }

    @Override
    public void onNext(final SettingsActivity.CacheSizeInfo cacheSizeInfo) {
        if (cacheSizeInfo != null) {
            dialog.dismiss();
            final AKeyDialog alertDialog = new AKeyDialog(activity.context);
            alertDialog.setTitle(activity.context.getString(R.string.dialog_clearcache_total_size, FileUtils.longSizeToStr(cacheSizeInfo.totalSize)));
            String datasizestr= FileUtils.longSizeToStr(cacheSizeInfo.dataSize);
            String logsizestr=FileUtils.longSizeToStr(cacheSizeInfo.logSize);
            alertDialog.setMessage(activity.context.getString(R.string.dialog_clearcache_end_tip,datasizestr,logsizestr));
            alertDialog.setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.context.getString(R.string.confirm), view -> {
                        alertDialog.dismiss();
                        // The earlier, already dismissed scanning dialog is passed rather than
                        // alertDialog, so clearCache works with that dialog instance.
                        activity.clearCache(dialog);
                    })
                    .setNegativeButton(activity.context.getString(R.string.cancel), view -> {
                        alertDialog.dismiss();
                    }).show();
        } else {
            Logger.w("SettingsActivity", "search result error when clean cache");
        }
    }
}
