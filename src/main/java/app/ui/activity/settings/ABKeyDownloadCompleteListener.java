/*
 * Finishes an ABKey firmware download. A firmware descriptor for the saved file is built only when
 * the download succeeded and the file's MD5 matches the one in the version info; otherwise the
 * descriptor stays null. In both cases the activity's download dialog is closed if it is showing,
 * and the result goes to updateFirmware, which therefore gets null for a failed or mismatched
 * download.
 */
package app.ui.activity.settings;

import ak.im.module.ABKeyFirmware;
import ak.im.module.BaseABKey;
import ak.im.upgrade.OnDownloadCompleteListener;
import ak.im.upgrade.VersionInfo;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import ak.im.utils.Logger;

class ABKeyDownloadCompleteListener implements OnDownloadCompleteListener {
    final ABKeySettingActivity activity;
    final VersionInfo downloadinfo;
    final String savePath;

    ABKeyDownloadCompleteListener(ABKeySettingActivity activity,final VersionInfo versionInfo,
                                  final String savePath) {
        this.activity= activity;
        this.downloadinfo = versionInfo;
        this.savePath = savePath;
    }

    @Override
    public void onDownloadComplete(final boolean success) {
            ABKeyFirmware localFirmware = null;
            String filemd5 = downloadinfo.getMd5();
            // The && short-circuits, so checkMd5 reads the file at savePath only after a
            // successful download.
            if ((success) && (activity.checkMd5(savePath, filemd5))) {
                localFirmware = new ABKeyFirmware();
                localFirmware.setFilePath(savePath);
                localFirmware.setVersion(downloadinfo.getVersion());
                try {
                    // If BaseABKey.getMD5 throws, the exception is only printed and the descriptor
                    // is still handed to updateFirmware.
                    BaseABKey.getMD5(localFirmware);
                } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
                    localNoSuchAlgorithmException.printStackTrace();
                } catch (IOException localIOException) {
                    localIOException.printStackTrace();
                }
                localFirmware.setType("");
            } else {
                Logger.i("ABKeySettingActivity", "md5 no ok！");
            }
            // The dialog is dismissed before updateFirmware runs, so whatever that call shows does
            // not appear under the download dialog.
            if ((activity.downloadDialog != null) && (activity.downloadDialog.isShowing()))
                activity.downloadDialog.dismiss();
            activity.updateFirmware(localFirmware);


    }
}
