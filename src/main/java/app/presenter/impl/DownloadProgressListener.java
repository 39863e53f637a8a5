/*
 * Turns byte counts from a running download into a whole percentage on the task. It posts a row
 * redraw through the presenter's handler only when that percentage changes.
 */
package app.presenter.impl;

import ak.im.module.ApprovalAttachmentBean;
import ak.worker.FileReceiveListener;

class DownloadProgressListener implements FileReceiveListener {
    final AttachDownloadPresenterImpl presenter;
    final ApprovalAttachmentBean task;
    DownloadProgressListener(AttachDownloadPresenterImpl presenter, ApprovalAttachmentBean task) {
        this.presenter = presenter;
        this.task = task;
    }
    @Override
    public boolean onRecvProgress(long downloadedSize, long totalSize, String fromJID) {
        // For example, 512 of 2048 bytes gives 25. With a totalSize of 0 the float division yields
        // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) (downloadedSize * 1.0F / totalSize * 100.0F);
        // An unchanged percentage returns true and posts nothing, so there is no redraw for every
        // chunk.
        if (task.progress == progress) {
            return true;
        } else {
            task.progress = progress;
        }
        presenter.handler.post(() -> presenter.adapter.updateProgress(task));
        return downloadedSize >= totalSize;
    }

    @Override
    public void onRecvResult(boolean isSuccess, String msg) {
        /**do nothing*/
    }

    @Override
    public void receiveFileName(String fileName) {

    }
}
