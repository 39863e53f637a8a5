/*
 * Declares the operations of an approval attachment downloader: adding tasks, picking the
 * highest-priority waiting task, reacting to success or failure, and filling data either from
 * protobuf attachment info with a fastjson signature list or from ready-made beans. Order and
 * threading are left to the implementations.
 */
package ak.interfaces;

import ak.im.module.ApprovalAttachmentBean;
import app.comm.IpcHandler;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the attachments of an approval one at a time, the newest asked for first, and opens
 * them.
 */
public interface AttachDownloadPresenter {
    void addADownloadTask(ApprovalAttachmentBean task);

    void checkWaitingTaskMayDownload();

    void configDocApprovalAndSignatureHandler(IpcHandler handler);

    int getCurrentDownloadTaskCount();

    ApprovalAttachmentBean getHighestPriorityBean();

    String getPDFFilePath();

    void handleSomethingAfterDownloadFailed(ApprovalAttachmentBean task);

    void handleSomethingAfterDownloadSuccess(ApprovalAttachmentBean task);

    void inflateData(List<Akeychat.AttachmentInfo> attachList, JSONArray signatures);

    void inflateTransmissionData(ArrayList<ApprovalAttachmentBean> attachmentInfos);
}
