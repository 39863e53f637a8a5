/*
 * Completes one attachment download started by AttachDownloadPresenterImpl.downloadAttach. On
 * success it shows full progress, moves the temp file to its final cache path and lets the
 * presenter start the next queued task. On error it marks the task failed. Both paths finish by
 * calling removeCurrentProcessInterceptor on the downloader.
 */
package app.presenter.impl;

import ak.im.module.ApprovalAttachmentBean;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.network.FileDownloader;
import ak.rx.BaseObserver;

import java.io.File;

class DownloadObserver extends BaseObserver {
    final AttachDownloadPresenterImpl presenter;
    final ApprovalAttachmentBean task;
    final FileDownloader downloader;
    final File tempFile;

    DownloadObserver(AttachDownloadPresenterImpl presenter, ApprovalAttachmentBean task, FileDownloader downloader, File tempFile) {
        this.presenter = presenter;
        this.task = task;
        this.downloader = downloader;
        this.tempFile = tempFile;
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        Logger.w(presenter.tag, "download failed");
        presenter.handleSomethingAfterDownloadFailed(task);
        downloader.removeCurrentProcessInterceptor();
    }

    @Override
    public void onNext(Object value) {
        // Progress is forced to 100 here, because the listener's last reported value may have been
        // rounded below it.
        task.progress = 100;
        presenter.adapter.updateProgress(task);
        // The target is built the same way as targetFile in downloadAttach, which was already
        // checked to lie inside the cache path.
        tempFile.renameTo(new File(FileUtils
                .getGlobalCachePath() + task.dirName + File.separator + task.fileName));
        presenter.handleSomethingAfterDownloadSuccess(task);
        downloader.removeCurrentProcessInterceptor();
    }
}
