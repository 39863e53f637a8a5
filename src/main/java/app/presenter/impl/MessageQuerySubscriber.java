/*
 * Fills the CloudFilePresenter's message list from one query result and tells its adapter which
 * load status to show. Each callback clears isLoading, so the flag is reset whether the query
 * succeeds, fails or returns nothing.
 */
package app.presenter.impl;

import ak.im.module.ChatMessage;
import ak.im.module.QueryMessagesResult;
import ak.im.utils.Logger;
import ak.rx.BaseObserver;

import java.util.List;

class MessageQuerySubscriber extends BaseObserver<QueryMessagesResult> {

    final CloudFilePresenter presenter;

    MessageQuerySubscriber(CloudFilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete() {
        Logger.i(presenter.tag, "onCompleted");
        presenter.isLoading = false;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        presenter.isLoading = false;
    }

    @Override
    public void onNext(QueryMessagesResult queryMsgInfo) {
        Logger.i(presenter.tag, "onNext");
        presenter.isLoading = false;
        if (queryMsgInfo == null) {
            Logger.w(presenter.tag, "query info is null");
            return;
        }
        presenter.totalCount = queryMsgInfo.getTotalCount();
        List<ChatMessage> chatMsgList = queryMsgInfo.getmChatMsgs();
        // The list is cleared before it is refilled, so each result replaces the previous one.
        // When getmChatMsgs is null the list stays empty and the adapter is not notified.
        presenter.messageList.clear();
        if (chatMsgList != null) {
            // With a non-zero total and some messages, the converted messages are added. Status 2
            // is set only when this page holds every message: a total of 20 with 20 received sets
            // it, while 10 received does not. Otherwise status 3 shows emptyTip.
            if (presenter.totalCount != 0 && chatMsgList.size() != 0) {
                presenter.messageList.addAll(presenter.convertMessages(chatMsgList));
                presenter.adapter.notifyDataSetChanged();
                if (chatMsgList.size() == presenter.totalCount) {
                    presenter.adapter.setLoadStatus(2, null);
                }
            } else {
                Logger.i(presenter.tag, "query info count is 0");
                presenter.adapter.notifyDataSetChanged();
                presenter.adapter.setLoadStatus(3, presenter.emptyTip);
            }
        } else {
            Logger.w(presenter.tag, "msgs is null");
        }

    }
}
