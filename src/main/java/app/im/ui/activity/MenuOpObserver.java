/*
 * Receives menu items for a chat message and shows them in a dialog, then runs the tapped item's
 * action on the chat activity reached through presenter.activity. The first onNext builds a
 * MenuAdapter, a list and an AKeyDialog. Later emissions only append through addMenu to that same
 * adapter, so items arriving in several batches land in one dialog. The click handler dispatches
 * on the item's op type to quote, copy, forward, delete, multi-select, save-as, report, classify,
 * collect, QR recognition, mimo and lbs actions.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.MenuItem;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import app.ui.view.MaxHeightListView;
import app.ui.view.MenuAdapter;
import ak.im.utils.Logger;
import ak.im.utils.ChatUtils;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

class MenuOpObserver extends BaseObserver<ArrayList<MenuItem>>{
    /**
     * Null until the first emission; its presence is what routes later emissions to addMenu
     * instead of opening a second dialog.
     */
    MenuAdapter adapter;
    final ChatMenuController presenter;
    final long startTime;
    final ChatMessage message;
    final View view;

    MenuOpObserver(ChatMenuController presenter, long startTime, ChatMessage message, View view) {
        super();
        this.presenter = presenter;
        this.startTime = startTime;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onNext(ArrayList<MenuItem> menuItems) {
        // Logs the milliseconds between startTime and each emission of items.
        Logger.i("ChatActivity","check time:"+(System.currentTimeMillis()-startTime));
        if(adapter == null) {
            adapter = new MenuAdapter(presenter.activity.context, menuItems);
            MaxHeightListView listView = new MaxHeightListView(presenter.activity.context);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            listView.setDivider(presenter.activity.getResources().getDrawable(R.color.transparent_absolute));
            listView.setDividerHeight(0);
            //弹出框
            AKeyDialog dialog = new AKeyDialog(presenter.activity.context)
                    .setContentView(listView)
                    .setViewWidth(236)
                    .setCanceledOnTouchOutside(true);
            // The fields are copied into locals for the lambda. Inside, message is a fresh local
            // on every click, so branches 13 and 14 can swap in a generated single-article message
            // without changing the field or later clicks.
            ChatMessage chatMessage = this.message;
            View clickedView = this.view;
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                ChatMessage message = chatMessage;
                // The row's tag is cast to MenuItem, so every row view from the adapter must carry
                // its MenuItem as tag.
                MenuItem menuItem = (MenuItem) itemView.getTag();
                int opType = menuItem.getmOpType();
                Logger.i("ChatActivity","which it:"+position);
                // Op type -1 returns before dismiss, so tapping that row leaves the dialog open.
                if(opType == -1) {
                    return;
                }
                // Every other type closes the dialog first, even when its branch then aborts.
                dialog.dismiss();
                if (opType == 0) {
                    presenter.activity.chatPresenter.jumpToMessageListBottom();
                    // Quoting first scrolls the list to the bottom, then passes the sender's
                    // display name looked up by the message's from JID.
                    User user = ContactManager.getInstance().getUserInfoByJid(message.getFrom());
                    presenter.activity.quoteMessage(message, user.getDisplayName());
                } else if (2 == opType) {
                    String content = message.getContent();
                    presenter.activity.copyText(content);
                } else if (5 == opType) {//转发
                    // transmitMessage is set before the attachment check, so the activity already
                    // holds this message if the check aborts the forward.
                    presenter.activity.transmitMessage = message;
                    Logger.d("ChatActivity", "we will transmit message type is:" + presenter.activity.transmitMessage);
                    String type = presenter.activity.transmitMessage.getType();
                    if (!presenter.activity.chatPresenter.beforeOpCheckMessageAttach(presenter.activity.transmitMessage, true)) return;
                    ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = message.getArticlesInfo();
                    ChatMessage forwardMessage = message;
                    if("articles".equals(type)){
                        // In channel-like chats only one article is forwarded. A tag that is an
                        // ArticleMsgInfo is used directly. A tag that is the message means its
                        // first article, and an empty article list aborts. Any other tag aborts.
                        if(presenter.activity.chatPresenter.isChannelLike(presenter.activity.chatType)){
                            IMMessage.ArticleMsgInfo article = null;
                            Object tag = clickedView.getTag();
                            if (tag instanceof IMMessage.ArticleMsgInfo) {
                                article = (IMMessage.ArticleMsgInfo) tag;
                            } else if (tag instanceof ChatMessage) {
                                if (articlesInfo == null || articlesInfo.size() < 1) {
                                    Logger.w("ChatActivity", "illegal msg");
                                    return;
                                }
                                article = message.getArticlesInfo().get(0);
                            } else {
                                Logger.w("ChatActivity", "illegal tag");
                                return;
                            }
                            forwardMessage = MessageManager.generateOneArticleMessage(article, presenter.activity.chatType, presenter.activity.getWith());
                            presenter.activity.transmitMessage = forwardMessage;
                        }
                    }
                    // The share check walks every article of the original message, not just the
                    // one picked above. One article with allowShare false blocks the whole forward
                    // with a toast.
                    if("articles".equals(type)){//图文检查权限数据
                        if(articlesInfo != null){
                            for(IMMessage.ArticleMsgInfo ama:articlesInfo){
                                if(ama != null  && !ama.allowShare){
                                    presenter.activity.getIBaseActivity().showToast(R.string.prohibit_forward);
                                    return;
                                }
                            }
                            // The forwarded copy takes the original message's unique id whenever
                            // the original has an article list.
                            forwardMessage.setUniqueId(message.getUniqueId());
                        }
                    }
                    ChatUtils.prepareTransmitMsg(forwardMessage,presenter.activity);
                } else if (6 == opType) {
                    presenter.activity.deleteMessage(message);
                } else if (7 == opType) {
                    presenter.activity.startMultiSelect(message);
                } else if (10 == opType) { //另存为
                    Logger.i("ChatActivity", "save as");
                    if (!presenter.activity.chatPresenter.beforeOpCheckMessageAttach(message, true)) return;
                    ChatUtils.saveAsMsgAttachment(message);
                }else if (12 == opType) {//report
                    // a file must be downloaded and an audio listened to before it can be reported
                    if("file".equals(message.getType()) && !"download".equals(message.getStatus())){
                        presenter.activity.getIBaseActivity().showToast(R.string.first_download);
                        return;
                    }
                    if("audio".equals(message.getType()) && "unread".equals(message.getReadStatus())){
                        presenter.activity.getIBaseActivity().showToast(R.string.first_listen);
                        return;
                    }

                    //confirm report
                    AlertDialog.Builder builder = new AlertDialog.Builder(presenter.activity.context);
                    // Confirm and cancel are handled by listener objects that receive this
                    // observer; confirm also receives the message.
                    builder.setPositiveButton(presenter.activity.getString(R.string.confirm), new ReportConfirmListener(this, message));
                    builder.setNegativeButton(presenter.activity.getString(R.string.cancel), new ReportCancelListener(this));
                    builder.setMessage(presenter.activity.getString(R.string.report_msg_confim));
                    builder.setCancelable(true);
                    // AutoSize adaptation is cancelled on the activity before the system dialog is
                    // shown.
                    AutoSize.cancelAdapt((Activity) presenter.activity.context);
                    builder.show();
                }else if(13 == opType){
                    // Here only a chat type of exactly "channel" selects one article, taken from
                    // the clicked view's tag, or the first article when the tag is the message.
                    if("articles".equals(message.getType()) && "channel".equals(presenter.activity.chatType)){
                        Object tag = clickedView.getTag();
                        IMMessage.ArticleMsgInfo article = tag instanceof ChatMessage ? message.getArticlesInfo().get(0) : (IMMessage.ArticleMsgInfo) tag;
                        message = MessageManager.generateOneArticleMessage(article, presenter.activity.chatType, presenter.activity.getWith());
                    }
                    // A progress dialog is shown before the classify query starts.
                    presenter.activity.showPGDialog(null, presenter.activity.getString(R.string.please_wait));
                    presenter.activity.miyunPresenter.queryMiyunClassify(message);
                }
                else if(14 == opType){
                    // Any exception in the collect flow is caught and printed, so a failure ends
                    // the tap without leaving the handler.
                    try {
                        if("articles".equals(message.getType())){
                            ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = message.getArticlesInfo();
                            if(articlesInfo != null && articlesInfo.size() > 0){
                                for(IMMessage.ArticleMsgInfo ama:articlesInfo){
                                    // Any article whose allowShare is false blocks collecting the
                                    // message with a toast.
                                    if(!ama.allowShare){
                                        presenter.activity.getIBaseActivity().showToast(R.string.prohibit_collect);
                                        return;
                                    }
                                }
                            }
                        }
                        // The attachment check runs after the share check and before any article
                        // is picked.
                        if (!presenter.activity.chatPresenter.beforeOpCheckMessageAttach(message, true)) {
                            return;
                        }
                        if("articles".equals(message.getType()) && "channel".equals(presenter.activity.chatType)){
                            IMMessage.ArticleMsgInfo article = null;
                            Object tag = clickedView.getTag();
                            // Unlike op 13, this branch accepts only an ArticleMsgInfo or
                            // ChatMessage tag. A ChatMessage tag replaces message before its first
                            // article is taken, and any other tag aborts.
                            if (tag instanceof IMMessage.ArticleMsgInfo) {
                                article = (IMMessage.ArticleMsgInfo) tag;
                            } else if (tag instanceof ChatMessage) {
                                message = (ChatMessage)tag;
                                article = message.getArticlesInfo().get(0);
                            }else{
                                Logger.w("ChatActivity","illegal state");
                                return;
                            }
                            message = MessageManager.generateOneArticleMessage(article, presenter.activity.chatType, presenter.activity.getWith());
                        }
                        // The read status is set to "success" on the message before it goes to
                        // prepareCollect and transmitToAKCloud.
                        message.setReadStatus("success");
                        presenter.activity.prepareCollect(message);
                        ChatUtils.transmitToAKCloud(message,presenter.activity.getIBaseActivity());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if(15 == opType){
                    String url = presenter.activity.getQRCodeImageUrl(message);
                    if(url == null){
                        Logger.w("ChatActivity","check failed");
                    }
                    ChatUtils.recogniseQRCode(url, presenter.activity.getIBaseActivity(), presenter.activity);
                }else if(16 == opType){
                    presenter.activity.handleMimoMessage(message);
                }else if(17 == opType){
                    presenter.activity.handleLbsMessage(message);
                }
            });
            dialog.setPositiveButton(presenter.activity.getString(R.string.cancel),
                    v -> {
                        dialog.dismiss();
                    });
            dialog.show();
        }else{
            // Later batches extend the already open dialog's list instead of building a new one.
            adapter.addMenu(menuItems);
        }
    }
}
