/*
 * Shows and manages the files of one cloud-drive folder: either the user's own, with no session,
 * or a group's, with the session taken from the with extra. CloudFilePresenter owns the item list
 * and the selection map, and FileAdapter reads both. The presenter is given this activity, and the
 * public methods are how the list, load status and select mode get updated. Paging is driven from
 * getView: binding the last row while not everything is loaded asks the presenter for more.
 * Uploads, downloads and the capacity query run on the IO scheduler and report on the main thread;
 * a finished upload clears select mode and reloads from the first page.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.AKStrException;
import ak.im.module.ChatMessage;
import ak.im.module.ClassifyItem;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.utils.FileUtils;
import ak.view.AKeyDialog;
import app.presenter.impl.CloudFilePresenter;
import app.ui.view.CapacityFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a cloud-drive folder (purpose ak_cloud_check with directory_id: the user's own) or of a
 * group's drive (purpose group_ak_cloud_manage, with the group): pages from the server (the last row
 * loads the next), a select mode whose files are deleted or moved into another folder; a file chosen
 * is uploaded into the folder, a file tapped is downloaded.
 */
public class AttachManageActivity extends SwipeBackActivity {
    /**
     * Request code of the file picker, matched in onActivityResult.
     */
    private static final int UPLOAD = 18;
    public final FileAdapter adapter = new FileAdapter();
    private CloudFilePresenter presenter;
    /**
     * True while rows are being picked; a tap then toggles selection instead of downloading.
     */
    private boolean selecting;
    /**
     * The folder shown and uploaded into; 0 when the intent has no directory_id.
     */
    private long folderId;
    /**
     * The group id for a group drive, null for the user's own. onActivityResult checks for null so
     * that it raises the folder count only for personal folders.
     */
    private String sessionId;

    /** The files as rows; status 2 all loaded, 3 empty (its tip shows). */
    public class FileAdapter extends BaseAdapter {
        /**
         * Stops paging once the server has nothing more; any status other than 2 or 3 resets it.
         */
        private boolean allLoaded;

        public void setLoadStatus(int status, String tip) {
            // For example, status 1 clears the flag and hides the empty tip, so the next bind of
            // the last row loads again; status 3 sets the flag and shows the tip.
            allLoaded = status == 2 || status == 3;
            TextView empty = findViewById(R.id.empty_tip);
            empty.setText(tip);
            empty.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getCount() {
            // The presenter's list is the data, so the rows follow it only after
            // notifyDataSetChanged.
            return presenter.items.size();
        }

        @Override
        public ChatMessage getItem(int position) {
            return presenter.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one.
            TextView row = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.string_list_item, parent, false));
            row.setText(getItem(position).getContent());
            // Activated rows are the selected ones, matched by unique id.
            row.setActivated(presenter.selectedItems.containsKey(getItem(position).getUniqueId()));
            // With 20 rows, binding row 19 while not all are loaded asks the presenter for the
            // next page.
            if (position == getCount() - 1 && !allLoaded) presenter.loadMore();
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miyun_classify);
        // Any other purpose, or none, is treated as the personal drive.
        boolean group = "group_ak_cloud_manage".equals(getIntent().getStringExtra("purpose"));
        String with = getIntent().getStringExtra("with");
        folderId = getIntent().getLongExtra("directory_id", 0L);
        sessionId = group ? with : null;
        presenter = new CloudFilePresenter(this, sessionId, folderId);
        ClassifyItem folder = MessageManager.getInstance().getClassifyItem(folderId);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.group_cloud_capacity);
        // A personal folder replaces the generic title with its name and file count; a group drive
        // or an unknown folder keeps the generic title.
        if (!group && folder != null) refreshMiyunClassifyTitle(folder.getCount());
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        TextView select = findViewById(R.id.tv_title_right);
        select.setText(R.string.miyun_select);
        select.setOnClickListener(v -> refreshIsNeedSelect(!selecting));
        ListView list = findViewById(R.id.miyun_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((p, v, position, id) -> {
            ChatMessage m = adapter.getItem(position);
            if (!selecting) {
                download(m);
                return;
            }
            // remove returns null when the file was not selected, so one tap selects a file and
            // the next tap deselects it.
            if (presenter.selectedItems.remove(m.getUniqueId()) == null) presenter.selectedItems.put(m.getUniqueId(), m);
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> presenter.deleteSelected());
        // Moving between folders exists only on the personal drive.
        findViewById(R.id.btn_move).setVisibility(group ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_move).setOnClickListener(v -> chooseFolder());
        findViewById(R.id.btn_upload).setVisibility(View.VISIBLE);
        // Any openable file type may be chosen.
        findViewById(R.id.btn_upload).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), UPLOAD));
        queryCapacity();
        presenter.refresh();
    }

    private void queryCapacity() {
        // The query is scoped by session, so a group drive shows the group's capacity.
        Observable.fromCallable(() -> SyncManager.getSingleton().queryAkeyCloudCapacity(sessionId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> ((TextView) findViewById(R.id.miyun_capacity_txt)).setText(getString(R.string.total_capacity_x_used_x,
                        CapacityFormatter.getShowCapacity(c.getValue()), CapacityFormatter.getShowCapacity(c.getKey()))), Throwable::printStackTrace);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // path is null for another request, a cancel, or a content URI that FileUtils cannot turn
        // into a path; in all these cases nothing is uploaded.
        String path = requestCode == UPLOAD && resultCode == RESULT_OK ? FileUtils.getPath(this, data.getData()) : null;
        if (path == null) return;
        // The progress dialog covers the upload and is dismissed on both outcomes.
        showLoading(true);
        Observable.fromCallable(() -> MessageManager.getInstance().uploadCloudFile(sessionId, folderId, new File(path)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(key -> {
                    showLoading(false);
                    ClassifyItem folder = MessageManager.getInstance().getClassifyItem(folderId);
                    // Only the personal drive keeps a local file count; it goes up by one to match
                    // the new file.
                    if (sessionId == null && folder != null) {
                        folder.setCount(folder.getCount() + 1);
                        refreshMiyunClassifyTitle(folder.getCount());
                    }
                    // Clears select mode and reloads from the first page so the new file appears.
                    refreshViewAfterDeleteFiles();
                    // Capacity is queried again because the upload used some of it.
                    queryCapacity();
                }, e -> {
                    showLoading(false);
                    // Errors described by the server show their own text; any other failure shows
                    // a generic one.
                    showToast(e instanceof AKStrException ? ((AKStrException) e).des : getString(R.string.miyun_upload_fail));
                });
    }

    /** The file's bytes from the server into the cache; where they are. */
    private void download(ChatMessage m) {
        // The target path is the cache's cloud folder plus the file's shown name.
        String path = FileUtils.getGlobalCachePath() + "cloud/" + m.getContent();
        Observable.fromCallable(() -> FileUtils.download(m.getAttachment().getKey(), path))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> showToast(ok ? getString(R.string.miyun_saved_x, path) : getString(R.string.miyun_download_fail)), Throwable::printStackTrace);
    }

    /** The folder the selected files move into: one of the others. */
    private void chooseFolder() {
        List<ClassifyItem> others = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ClassifyItem c : MessageManager.getInstance().getClassifyItemList()) {
            // The current folder is skipped, because moving into it would change nothing.
            if (c.getDirectoryId() == folderId) continue;
            // others and names are filled together, so one list position indexes both.
            others.add(c);
            names.add(c.getName());
        }
        ListView folders = new ListView(this);
        folders.setAdapter(new ArrayAdapter<>(this, R.layout.string_list_item, R.id.item_text, names));
        AKeyDialog dialog = new AKeyDialog(this).setTitle(getString(R.string.miyun_move)).setView(folders);
        folders.setOnItemClickListener((p, v, position, id) -> {
            // The dialog closes before the move starts.
            dialog.dismiss();
            presenter.moveSelected(others.get(position).getDirectoryId());
        });
        dialog.show();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setLoadStatus(int status, String tip) {
        adapter.setLoadStatus(status, tip);
    }

    public void refreshIsNeedSelect(boolean select) {
        selecting = select;
        // Leaving select mode drops the selection so that it does not carry over into the next
        // one.
        if (!select) presenter.selectedItems.clear();
        findViewById(R.id.select_bar).setVisibility(select ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_title_right)).setText(select ? R.string.cancel : R.string.miyun_select);
        // Rows are redrawn so their activated state follows.
        adapter.notifyDataSetChanged();
    }

    public void showLoading(boolean show) {
        if (show) getIBaseActivity().showPGDialog(R.string.please_wait);
        else getIBaseActivity().dismissPGDialog();
    }

    public void refreshMiyunClassifyTitle(long count) {
        ClassifyItem folder = MessageManager.getInstance().getClassifyItem(folderId);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.miyun_x_files, folder.getName(), count));
    }

    /** Tells the chat screens that the session's messages from start to end (times) are deleted. */
    public void sendBroadcast(String sessionType, long start, long end) {
        // Overloads Context.sendBroadcast. The session is always this screen's, which is null on
        // the personal drive.
        sendBroadcast(new Intent(ak.im.BroadcastActions.REQUEST_REFRESH_MSG).putExtra("session_type", sessionType)
                .putExtra("with", sessionId).putExtra("start_time", start).putExtra("end_time", end));
    }

    public void refreshViewAfterDeleteFiles() {
        refreshIsNeedSelect(false);
        // Status 1 reopens paging and hides the empty tip before the reload.
        adapter.setLoadStatus(1, null);
        presenter.refresh();
    }
}
