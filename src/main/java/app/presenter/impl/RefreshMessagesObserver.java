/*
 * Replaces the presenter's message items with a fresh first page. It stores the reported total,
 * clears the list, then either shows status 3 with the empty tip or fills the list and sets status
 * 2 when the page holds every message. isLoading is cleared on every callback, and IQException
 * errors go to the shared chat handler.
 */
package app.presenter.impl;

import ak.im.module.ChatMessage;
import ak.im.module.IQException;
import ak.im.module.QueryMessagesResult;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.List;

class RefreshMessagesObserver extends BaseObserver<QueryMessagesResult> {
    final CloudFilePresenter presenter;

    RefreshMessagesObserver(CloudFilePresenter cloudFilePresenter) {
        super();
        this.presenter = cloudFilePresenter;
    }

    @Override
    public void onNext(QueryMessagesResult result) {
        Logger.i(this.presenter.tag, "onNext");
        this.presenter.isLoading = false;
        if (result == null) {
            Logger.w(this.presenter.tag, "query info is null");
            return;
        }
        this.presenter.totalCount = result.getTotalCount();
        List<ChatMessage> msgs = result.getmChatMsgs();
        // The list is cleared before the null check, so a null message list empties it without
        // notifying the view.
        this.presenter.items.clear();
        if (msgs == null) {
            Logger.w(this.presenter.tag, "msgs is null");
        } else if (this.presenter.totalCount == 0 || msgs.size() == 0) {
            Logger.i(this.presenter.tag, "query info count is 0");
            this.presenter.view.notifyDataSetChanged();
            this.presenter.view.setLoadStatus(3, this.presenter.emptyTip);
        } else {
            this.presenter.items.addAll(this.presenter.buildItems(msgs));
            this.presenter.view.notifyDataSetChanged();
            // For example, 15 messages with a total of 15 sets status 2, while 15 of 40 leaves the
            // status unchanged.
            if (msgs.size() == this.presenter.totalCount) {
                this.presenter.view.setLoadStatus(2, null);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof IQException) {
            ChatUtils.handleIQException((IQException) e);
        }
        this.presenter.isLoading = false;
    }

    @Override
    public void onComplete() {
        Logger.i(this.presenter.tag, "onCompleted");
        this.presenter.isLoading = false;
    }
}
