/*
 * Turns a message's attachment list into transfer rows. initData builds one ApprovalAttachmentBean
 * per attachment and appends it to the list the superclass holds, which starts empty, then redraws
 * once.
 */
package app.ui.view;

import ak.im.module.ApprovalAttachmentBean;
import ak.im.ui.adapter.TransmissionListAdapter;
import ak.im.utils.FileUtils;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a message's attachment list (AttachmentInfo), kept in the cache by name.
 */
public class FileTransmissionAdapter extends TransmissionListAdapter {
    public FileTransmissionAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public void initData(List<Akeychat.AttachmentInfo> attachList, JSONArray signatures) {
        for (Akeychat.AttachmentInfo info : attachList) {
            ApprovalAttachmentBean bean = new ApprovalAttachmentBean();
            bean.fileName = info.getFilename();
            bean.url = info.getUrl();
            bean.dirName = "attachment";
            // Every attachment maps to the same cache subfolder, so two attachments with one
            // filename share one local path.
            bean.localPath = FileUtils.getGlobalCachePath() + bean.dirName + File.separator + bean.fileName;
            // The status is 7 when a file already exists at that path, and 5 otherwise.
            bean.status = FileUtils.checkPathValid(bean.localPath) ? 7 : 5;
            // Rows are appended, not replaced, so a second call adds rows after the first set.
            getList().add(bean);
        }
        notifyDataSetChanged();
    }
}
