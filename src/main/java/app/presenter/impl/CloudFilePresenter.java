/*
 * Pages a drive's files from MessageManager on the io scheduler and hands each page to an observer
 * on the main thread; which observer is used depends on whether sessionId is null. The observers
 * share items, its alias messageList, selectedItems, totalCount and isLoading. Deletes and moves
 * act on the ids of the selected items. A group drive's delete also drops those items from items
 * and passes on the time span of the deleted files.
 */
package app.presenter.impl;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.QueryMessagesResult;
import ak.im.sdk.manager.MessageManager;
import app.im.ui.activity.AttachManageActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The files of a cloud-drive folder (the user's own, sessionId null) or of a group's drive: pages
 * from the server, the selection, and deleting or moving the selected files.
 */
public class CloudFilePresenter {
    /**
     * Page size: the request at offset n asks for files n to n + 19.
     */
    static final int PAGE = 20;
    final String tag = "CloudFilePresenter";
    /**
     * Set to true whenever a page request is built; while it is set, loadMore makes no request.
     */
    boolean isLoading;
    final AttachManageActivity view;
    public final ArrayList<ChatMessage> items = new ArrayList<>();
    /** The group drive's observers name the same list and adapter so. */
    final ArrayList<ChatMessage> messageList = items;
    final AttachManageActivity.FileAdapter adapter;
    /**
     * Keyed by message id; its keys, in insertion order, are the ids sent on delete and move.
     */
    public final LinkedHashMap<String, ChatMessage> selectedItems = new LinkedHashMap<>();
    /**
     * loadMore stops once items reaches this count, so a total of zero stops any further page from
     * loading.
     */
    long totalCount;
    final long currentClassifyId;
    private final String sessionId;
    final String emptyTip;

    public CloudFilePresenter(AttachManageActivity view, String sessionId, long classifyId) {
        this.view = view;
        this.adapter = view.adapter;
        this.sessionId = sessionId;
        this.currentClassifyId = classifyId;
        this.emptyTip = view.getString(R.string.miyun_empty);
    }

    /** The user's own drive, whose folders are kept in MessageManager. */
    public boolean isAKCloud() {
        return sessionId == null;
    }

    List<ChatMessage> buildItems(List<ChatMessage> msgs) {
        return msgs;
    }

    List<ChatMessage> convertMessages(List<ChatMessage> msgs) {
        return buildItems(msgs);
    }

    /**
     * isLoading is set when the Observable is built; each caller subscribes to it right away.
     */
    private Observable<QueryMessagesResult> page(int offset) {
        isLoading = true;
        return Observable.fromCallable(() -> MessageManager.getInstance().queryCloudFiles(sessionId, currentClassifyId, offset, PAGE))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The first page. */
    public void refresh() {
        // Both kinds of drive start at offset 0; only the observer differs.
        if (isAKCloud()) page(0).subscribe(new RefreshMessagesObserver(this));
        else page(0).subscribe(new MessageQuerySubscriber(this));
    }

    /** The next page, unless one is loading or all are here. */
    public void loadMore() {
        // The next offset is the current item count. With 20 items and a totalCount of 45, the
        // next request is at offset 20; with 45 items, no request is made.
        if (isLoading || items.size() >= totalCount) return;
        if (isAKCloud()) page(items.size()).subscribe(new AppendMessagesFromServerObserver(this));
        else page(items.size()).subscribe(new AppendMessagesObserver(this));
    }

    /** The times of the oldest and the newest of the messages deleted from a session. */
    static class DeleteRangeInfo {
        final long startTime;
        final long endTime;

        DeleteRangeInfo(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** The kind of session the drive's messages belong to. */
    String getSessionType() {
        return isAKCloud() ? "single" : "group";
    }

    /**
     * Deletes the selected files on the server; a group's drive, whose files are messages of its
     * session, then tells the session's screens the span of the deleted ones.
     */
    public void deleteSelected() {
        List<String> ids = new ArrayList<>(selectedItems.keySet());
        if (!isAKCloud()) {
            view.showLoading(true);
            // start begins at Long.MAX_VALUE and end at 0, so the first message sets both.
            // Example: times 300, 100 and 200 give the range 100..300. Long.parseLong throws on a
            // time that is not a number.
            long start = Long.MAX_VALUE, end = 0;
            for (ChatMessage m : selectedItems.values()) {
                start = Math.min(start, Long.parseLong(m.getTime()));
                end = Math.max(end, Long.parseLong(m.getTime()));
            }
            DeleteRangeInfo range = new DeleteRangeInfo(start, end);
            // The delete's result is replaced by the range. On the main thread, the selected
            // messages leave items before the observer receives the range.
            Observable.fromCallable(() -> MessageManager.getInstance().deleteCloudFiles(sessionId, ids)).map(result -> range)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(r -> items.removeAll(selectedItems.values())).subscribe(new DeleteResultObserver(this));
            return;
        }
        // The user's own drive deletes without the loading indicator and without a range; its
        // observer handles the raw result.
        Observable.fromCallable(() -> MessageManager.getInstance().deleteCloudFiles(sessionId, ids))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteFilesObserver(this));
    }

    public void moveSelected(long targetClassifyId) {
        view.showLoading(true);
        // Works on a copy of the selection, so the observer gets exactly the files sent to be
        // moved even if the selection changes in the meantime.
        HashMap<String, ChatMessage> moved = new HashMap<>(selectedItems);
        List<String> ids = new ArrayList<>(moved.keySet());
        Observable.fromCallable(() -> MessageManager.getInstance().moveCloudFiles(ids, targetClassifyId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MoveFilesObserver(this, moved, targetClassifyId));
    }
}
