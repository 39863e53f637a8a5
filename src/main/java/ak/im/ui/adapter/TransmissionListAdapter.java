/*
 * Implements AttachmentListView over a list owned by the caller: addOneItem and removeOneItem
 * change that same list and notify only the affected row, and getList hands it back unchanged.
 * Each bound row shows the file name and a state text built from the bean's status, its progress
 * and the two mode flags. The row and its remove button both carry the bean as their tag, so click
 * listeners set through the interface can tell which file was tapped. updateProgress redraws only
 * the given bean's row.
 */
package ak.im.ui.adapter;

import ak.im.R;
import ak.im.module.ApprovalAttachmentBean;
import ak.im.ui.view.contract.AttachmentListView;
import ak.presenter.UploadPresenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an approval, each with its state: to download (or upload), waiting, the percentage
 * while it loads, ready to open (to sign when showing details of a signed doc approval), failed.
 * A tap on a row goes to the download click (the row's tag is its bean); in upload mode a row can
 * be removed.
 */
public class TransmissionListAdapter extends RecyclerView.Adapter<TransmissionListAdapter.Holder> implements AttachmentListView {
    private final Context context;
    /**
     * The caller's list, not a copy; changes made to it elsewhere show only after a notify call.
     */
    private final ArrayList<ApprovalAttachmentBean> list;
    /**
     * upload and needShowDetails are read only while binding, and their setters don't redraw, so
     * set them before rows are bound or notify after.
     */
    private boolean upload;
    private boolean needShowDetails;
    /**
     * Set by both addFileClickListener and setDownloadClick, and the last call wins; rows already
     * bound keep the listener they had until they are bound again.
     */
    private View.OnClickListener downloadClick;
    private View.OnClickListener removeClick;
    private UploadPresenter uploadPresenter;

    public TransmissionListAdapter(Context context, ArrayList<ApprovalAttachmentBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public void setNeedShowDetails(boolean needShowDetails) {
        this.needShowDetails = needShowDetails;
    }

    public void setUploadPresenter(UploadPresenter uploadPresenter) {
        this.uploadPresenter = uploadPresenter;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final View remove;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.attach_name);
            state = view.findViewById(R.id.attach_state);
            remove = view.findViewById(R.id.attach_remove);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ApprovalAttachmentBean bean = list.get(position);
        holder.name.setText(bean.fileName);
        holder.state.setText(stateText(bean));
        holder.itemView.setTag(bean);
        holder.itemView.setOnClickListener(downloadClick);
        // The remove button shows only in upload mode; in other modes it stays gone, though it
        // still carries the tag and listener.
        holder.remove.setVisibility(upload ? View.VISIBLE : View.GONE);
        holder.remove.setTag(bean);
        holder.remove.setOnClickListener(removeClick);
    }

    /**
     * Status 6 shows progress as a percentage below 100, so 42 gives "42%"; at 100 or above it
     * shows the sign text when showing details, otherwise the open text. Status 7 shows the
     * uploaded text in upload mode, otherwise sign or open as for 6. Statuses 8 and 9 have fixed
     * texts, and any other status gives the download text.
     */
    private String stateText(ApprovalAttachmentBean bean) {
        switch (bean.status) {
            case 6:
                return bean.progress >= 100 ? context.getString(needShowDetails ? R.string.attach_sign : R.string.attach_open)
                        : bean.progress + "%";
            case 7:
                return context.getString(upload ? R.string.attach_uploaded : needShowDetails ? R.string.attach_sign : R.string.attach_open);
            case 8:
                return context.getString(R.string.attach_failed);
            case 9:
                return context.getString(R.string.attach_waiting);
            default:
                return context.getString(R.string.attach_download);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void addOneItem(ApprovalAttachmentBean bean) {
        list.add(bean);
        notifyItemInserted(list.size() - 1);
    }

    @Override
    public void addAddFileClickListener(View.OnClickListener onClickListener) {
    }

    @Override
    public void addFileClickListener(View.OnClickListener onClickListener) {
        downloadClick = onClickListener;
    }

    @Override
    public void updateProgress(ApprovalAttachmentBean bean) {
        // Found by equals, so the bean passed must equal one in the list; a bean that isn't found
        // is ignored without error.
        int index = list.indexOf(bean);
        if (index >= 0) notifyItemChanged(index);
    }

    @Override
    public List<ApprovalAttachmentBean> getList() {
        return list;
    }

    @Override
    public int getRealCount() {
        // The adapter has no extra rows, so this equals getItemCount.
        return list.size();
    }

    @Override
    public void addRemoveClickListener(View.OnClickListener onClickListener) {
        removeClick = onClickListener;
    }

    @Override
    public void removeOneItem(ApprovalAttachmentBean bean) {
        // Removes by index rather than by object, so the same index can go to notifyItemRemoved; a
        // bean not in the list is ignored.
        int index = list.indexOf(bean);
        if (index >= 0) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public UploadPresenter returnUploadPresenter() {
        // Whatever setUploadPresenter stored, or null if it was never called.
        return uploadPresenter;
    }

    @Override
    public void setDownloadClick(View.OnClickListener onClickListener) {
        downloadClick = onClickListener;
    }

    @Override
    public boolean isAttachInList(String attach) {
        // Matches on the bean's url field; a null attach throws NullPointerException at equals.
        for (ApprovalAttachmentBean bean : list) {
            if (attach.equals(bean.url)) return true;
        }
        return false;
    }
}
