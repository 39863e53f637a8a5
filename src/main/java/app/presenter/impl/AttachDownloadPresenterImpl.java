/*
 * Queues attachment downloads keyed by the hash of their URL and lets only one run at a time,
 * showing progress through whichever list adapter the category chose. inflateData (category 1) or
 * inflateTransmissionData (any other category) must run first, because they set adapter, which
 * every task update uses. A row click either opens a local file that is already there or calls
 * addADownloadTask, which stamps and stores the task and then asks checkWaitingTaskMayDownload to
 * start the newest waiting one. downloadAttach hands that task to a FileDownloader, with a
 * DownloadProgressListener for progress and a DownloadObserver that removes the task on success
 * and starts the next.
 */
package app.presenter.impl;

import app.comm.IpcHandler;
import ak.im.R;
import ak.im.module.ApprovalAttachmentBean;
import app.im.ui.activity.IBaseActivity;
import ak.im.ui.adapter.TransmissionListAdapter;
import app.ui.view.FileTransmissionAdapter;
import ak.im.ui.view.contract.AttachmentContainerView;
import ak.im.ui.view.contract.AttachmentListView;
import ak.im.utils.ChatUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.interfaces.AttachDownloadPresenter;
import ak.network.FileDownloader;
import ak.worker.FileReceiveListener;

import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AttachDownloadPresenterImpl extends BasePresenter implements AttachDownloadPresenter {
    String tag = "IAttachDownloadPresenterImpl";
    private AttachmentContainerView containerView;
    private IBaseActivity activity;
    private int category;
    /**
     * Holds pending and running tasks keyed by url.hashCode(), so two URLs with the same hash
     * share one slot and the second is treated as already queued. Finished tasks are removed in
     * handleSomethingAfterDownloadSuccess, while failed ones stay here with status 8.
     */
    private SparseArray<ApprovalAttachmentBean> downloadTasks;
    /**
     * Set through configDocApprovalAndSignatureHandler; category 3 clicks on a file that is
     * already present call it, so it must be configured before such a click.
     */
    private IpcHandler docApprovalHandler = null;
    /**
     * Assigned by inflateData or inflateTransmissionData and also read by DownloadObserver and
     * DownloadProgressListener; it is null until one of those two methods has run.
     */
    AttachmentListView adapter;

    public AttachDownloadPresenterImpl(AttachmentContainerView containerView, IBaseActivity activity, int category) {
        this.containerView = containerView;
        this.activity = activity;
        this.category = category;
        init();
    }

    private void init() {
        downloadTasks = new SparseArray<>(5);
    }

    @Override
    public void addADownloadTask(ApprovalAttachmentBean task) {
        // An unknown URL is stamped, set to status 9, shown and stored. For a known URL, the
        // status of the passed-in task decides what happens, not the status of the stored entry.
        ApprovalAttachmentBean attachmentBean = downloadTasks.get(task.url.hashCode());
        if (attachmentBean == null) {
            // The nanoTime stamp makes later adds win: tasks stamped 100 and 200 are picked with
            // 200 first, because getHighestPriorityBean takes the largest timestamp.
            task.timestamp = System.nanoTime();
            task.status = 9;
            adapter.updateProgress(task);
            downloadTasks.put(task.url.hashCode(), task);
        } else {
            // Status 7 with a valid local file opens it and returns before
            // checkWaitingTaskMayDownload, so no queued download is started by this call.
            if (task.status == 7
                    && FileUtils.checkPathValid(task.localPath)) {
                openAttachment(task);
                return;
            } else if (task.status == 8) {
                task.timestamp = System.nanoTime();
                task.status = 9;
                adapter.updateProgress(task);
            }
            Logger.w(tag, "your task is in waiting task");
        }
        checkWaitingTaskMayDownload();
    }

    @Override
    public void checkWaitingTaskMayDownload() {
        // Any entry with status 6 blocks a new start, which limits the queue to one running
        // download.
        int count = getCurrentDownloadTaskCount();
        //only have one task download
        if (count >= 1) {
            Logger.w(tag, "download task is much enough ");
            return;
        }
        // getHighestPriorityBean does not filter by status, so the newest entry is started even if
        // it had failed before. No entry has status 6 at this point, because count was 0.
        ApprovalAttachmentBean attachmentBean = getHighestPriorityBean();
        if (attachmentBean != null) {
            //download it
            downloadAttach(attachmentBean);
        }

    }

    @Override
    public void configDocApprovalAndSignatureHandler(IpcHandler handler) {
        this.docApprovalHandler = handler;
    }

    public void downloadAttach(ApprovalAttachmentBean attachment) {
        // The same one-download limit is repeated here, so a direct caller gets a toast instead of
        // a second parallel download.
        if (getCurrentDownloadTaskCount()>=1) {
            activity.showToast(R.string.attach_downloading_hint);
            return;
        }
        // Data is written to a ".tmp" sibling and only renamed to targetFile by DownloadObserver
        // after success, so the final name appears only for a finished download.
        File tmpFile = new File(FileUtils.getGlobalCachePath()
                + attachment.dirName + File.separator + attachment.fileName + ".tmp");
        File targetFile = new File(FileUtils.getGlobalCachePath()
                + attachment.dirName + File.separator + attachment.fileName);
        // dirName and fileName come from the bean, so a ".." segment could point outside the
        // cache. Such a task is marked failed instead of downloaded.
        if (!isInsideCachePath(tmpFile) || !isInsideCachePath(targetFile)) {
            Logger.w(tag, "illegal attachment path do not download it");
            handleSomethingAfterDownloadFailed(attachment);
            return;
        }
        // Status 6 is set before the downloader starts, so getCurrentDownloadTaskCount counts this
        // task at once and further adds wait.
        attachment.status = 6;
        DownloadProgressListener listener = new DownloadProgressListener(this, attachment);
        WeakReference<FileReceiveListener> weakReference = new WeakReference<FileReceiveListener>(listener);
        FileDownloader downloader = new FileDownloader(attachment.url, weakReference.get());
        // The observer gets the downloader and tmpFile so it can rename the file and remove the
        // interceptor when the download ends.
        downloader.startDownloadFile(tmpFile, new DownloadObserver(this, attachment, downloader, tmpFile));
    }

    /**
     * Canonical paths resolve "." and "..", and the trailing separator stops a sibling from
     * matching. With base "/data/cache" the prefix is "/data/cache/", so "/data/cache2/a" and the
     * base itself are rejected. An IOException also rejects the path.
     */
    private static boolean isInsideCachePath(File file) {
        try {
            String base = new File(FileUtils.getGlobalCachePath()).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public int getCurrentDownloadTaskCount() {
        int count = downloadTasks.size();
        int downloadingTaskCount = 0;
        for (int i = 0; i < count; i++) {
            ApprovalAttachmentBean attachmentBean = downloadTasks.get(downloadTasks.keyAt(i));
            if (attachmentBean.status == 6) {
                downloadingTaskCount++;
            }
        }
        return downloadingTaskCount;
    }

    @Override
    public ApprovalAttachmentBean getHighestPriorityBean() {
        // Returns the entry with the largest timestamp, or null when the map is empty. Because the
        // comparison is strict, on a tie the entry at the lower index is kept.
        int count = downloadTasks.size();
        ApprovalAttachmentBean currentBean = null;
        for (int i = 0; i < count; i++) {
            ApprovalAttachmentBean bean = downloadTasks.get(downloadTasks.keyAt(i));
            if (currentBean == null || currentBean.timestamp < bean.timestamp) {
                currentBean = bean;
            }
        }
        return currentBean;
    }

    @Override
    public String getPDFFilePath() {
        // Returns the first row's localPath, or an empty string when the list has no rows.
        List<ApprovalAttachmentBean> beans = adapter.getList();
        if (beans.isEmpty()) {
            return "";
        }
        return beans.get(0).localPath;
    }


    @Override
    public void handleSomethingAfterDownloadFailed(ApprovalAttachmentBean task) {
        // The failed task stays in downloadTasks and no other download is started here, so the
        // queue only moves on at the next add.
        task.status = 8;
        adapter.updateProgress(task);
    }

    @Override
    public void handleSomethingAfterDownloadSuccess(ApprovalAttachmentBean task) {
        // A finished task still has status 6, so removing it first is what lets the count drop to
        // zero and the next task start.
        downloadTasks.remove(task.url.hashCode());
        checkWaitingTaskMayDownload();
    }


    @Override
    public void inflateData(List<Akeychat.AttachmentInfo> attachList, JSONArray signatures) {
        // For any category other than 1 this method builds nothing, and adapter keeps its previous
        // value.
        if (category == 1) {
            FileTransmissionAdapter fileTransmissionAdapter = new FileTransmissionAdapter(activity.getContext());
            containerView.inflateRecyclerView(fileTransmissionAdapter);
            adapter = fileTransmissionAdapter;
            fileTransmissionAdapter.initData(attachList, signatures);
            fileTransmissionAdapter.setDownloadClick(view -> {
                ApprovalAttachmentBean attachment = (ApprovalAttachmentBean) view.getTag();
                if (FileUtils.checkPathValid(attachment.localPath)) {
                    openAttachment(attachment);
                } else {
                    addADownloadTask(attachment);
                }
            });
        }
    }

    @Override
    public void inflateTransmissionData(ArrayList<ApprovalAttachmentBean> attachmentInfos) {

        if (category != 1) {
            TransmissionListAdapter transmissionListAdapter = new TransmissionListAdapter(activity.getContext(), attachmentInfos);
            transmissionListAdapter.setUpload(false);
            // Category 3 shows details, and a click on a file already present sends "do-signature"
            // with its local path instead of opening it.
            if (category == 3) {
                transmissionListAdapter.setNeedShowDetails(true);
            }
            adapter = transmissionListAdapter;
            containerView.inflateRecyclerView(transmissionListAdapter);
            transmissionListAdapter.setDownloadClick(view -> {
                ApprovalAttachmentBean attachment = (ApprovalAttachmentBean) view.getTag();
                if (FileUtils.checkPathValid(attachment.localPath)) {
                    if (category == 3) {
                        docApprovalHandler.handleKV("do-signature", attachment.localPath);
                    } else {
                        openAttachment(attachment);
                    }
                } else {
                    // addADownloadTask calls url.hashCode(), which would throw on a null url, so
                    // such rows are only logged.
                    if (attachment.url == null) {
                        Logger.w(tag, "illegal url do not download it");
                    } else {
                        addADownloadTask(attachment);
                    }
                }
            });
        }
    }

    private void openAttachment(ApprovalAttachmentBean attachment) {
        ChatUtils.openFile(activity.getActivity(), attachment.localPath);
    }

}
