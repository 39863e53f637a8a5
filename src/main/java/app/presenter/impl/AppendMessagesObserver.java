/*
 * Appends a queried page of chat messages to the presenter's items and refreshes the view, like
 * the server-append observer but without IQException handling on error. isLoading is reset in
 * onNext, onError and onComplete, so a failure or a null result never leaves paging blocked.
 */
package app.presenter.impl;

import ak.im.module.ChatMessage;
import ak.im.module.QueryMessagesResult;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.List;

class AppendMessagesObserver extends BaseObserver<QueryMessagesResult> {

    final CloudFilePresenter presenter;

    AppendMessagesObserver(CloudFilePresenter cloudFilePresenter) {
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
        List<ChatMessage> msgs = result.getmChatMsgs();
        if (msgs == null) {
            Logger.w(this.presenter.tag, "msgs is null");
            return;
        }
        // Items are appended rather than replaced, so earlier pages stay in the list; totalCount
        // and the load status are not touched.
        this.presenter.items.addAll(this.presenter.buildItems(msgs));
        this.presenter.view.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        this.presenter.isLoading = false;
    }

    @Override
    public void onComplete() {
        Logger.i(this.presenter.tag, "onCompleted");
        this.presenter.isLoading = false;
    }
}
