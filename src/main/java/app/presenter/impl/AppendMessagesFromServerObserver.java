/*
 * Receives a page of chat messages from a query, appends it to the cloud file presenter's items
 * and asks the view to redraw. Every callback clears the presenter's isLoading flag, so another
 * page can be requested after success, failure or an empty result. An IQException failure is also
 * passed to the shared chat handler.
 */
package app.presenter.impl;

import ak.im.module.ChatMessage;
import ak.im.module.IQException;
import ak.im.module.QueryMessagesResult;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.List;

class AppendMessagesFromServerObserver extends BaseObserver<QueryMessagesResult> {
    final CloudFilePresenter presenter;

    AppendMessagesFromServerObserver(CloudFilePresenter cloudFilePresenter) {
        super();
        this.presenter = cloudFilePresenter;
    }

    @Override
    public void onNext(QueryMessagesResult result) {
        Logger.i(this.presenter.tag, "onNext");
        // The flag is cleared before the null checks, so a null result or a null message list
        // still releases the loading guard.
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
        this.presenter.items.addAll(this.presenter.buildItems(msgs));
        this.presenter.view.notifyDataSetChanged();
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
