/*
 * Offers recent conversations as forward targets, plus a button to pick contacts instead. onCreate
 * keeps only conversations whose partner is a known contact, in the same order as the names shown,
 * so a tapped position indexes recent. A tap uses the purpose extra and the intent type to choose
 * what to send: picked messages, a share from outside, an app share, an article, or the stored
 * message through a broadcast confirm. Contacts picked in UserListActivity are appended to recent
 * and clicked in code, so they take the same route as a tapped row.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.Conversation;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.BroadcastManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.ChatUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a message is forwarded to ("message.im.key" names it in the temporary store): one of the
 * recent conversations, or contacts chosen in UserListActivity; with purpose transmit_msgs, the
 * messages a chat's multi-select picked go to a recent conversation.
 */
public class RecentChatListActivity extends SwipeBackActivity {
    /**
     * Request code for the contact picker.
     */
    private static final int SELECT_USERS = 19;
    /** The purpose ChatUtils.toRecentChatListForTransmit opens the list with (a multi-select's forward). */
    private static final String TRANSMIT_MSGS = "dHJhbnNtaXRfbXNncw==";
    /**
     * The rows in display order; contacts from the picker are appended here, so performItemClick
     * can reach them by position.
     */
    private final List<Conversation> recent = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_chat_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.forward_title);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        String purpose = getIntent().getStringExtra("purpose");
        String key = getIntent().getStringExtra("message.im.key");
        findViewById(R.id.tv_select_contacts).setOnClickListener(v -> startActivityForResult(
                new Intent(this, UserListActivity.class).putExtra("purpose", purpose).putExtra("message.im.key", key), SELECT_USERS));
        List<String> names = new ArrayList<>();
        for (Conversation conversation : MessageManager.getInstance().getmChatSessionBeans()) {
            // Conversations whose partner is not found in the contacts get no row.
            User user = ContactManager.getInstance().getUserIncontacters(conversation.getWith());
            if (user != null) {
                recent.add(conversation);
                names.add(user.getDisplayName());
            }
        }
        ListView list = findViewById(R.id.recent_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_recent_chat, R.id.contact_name_txt, names));
        // The incoming intent's type, read once and then used by every tap.
        String type = getIntent().getType();
        list.setOnItemClickListener((parent, view, position, id) -> {
            Conversation to = recent.get(position);
            // The branches are tried in order, so transmit wins over everything else, and an
            // outside type wins over the share-action purpose.
            if (TRANSMIT_MSGS.equals(purpose)) {
                transmit(to);
            } else if (ChatUtils.isOutsideSend(type)) { // a share from another app (ChatUtils.handleOutsideIntent)
                ChatUtils.sendAkeyIMMessage(this, to.getWith(), getIntent().getParcelableExtra(Intent.EXTRA_STREAM), type,
                        to.getChatType(), getIntent(), true);
                finish();
            } else if ("com.view.asim.enterprise.ak_share_action".equals(purpose)) { // an app's share link (handleAKShareIntent)
                ChatUtils.sendAKShareContent(this, to.getWith(), to.getChatType(), getIntent());
                finish();
            } else if ("dHJhbnNtaXQtYQ==".equals(purpose)) { // an article from its page (ChatUtils.prepareTransmitArticle)
                ChatUtils.doTransmitArticle((IMMessage.ArticleMsgInfo) getIntent().getSerializableExtra("a-m-k"), to.getWith(), this, to.getChatType());
                finish();
            } else {
                // The fallback forwards the stored message after a confirm, with this
                // conversation's partner as the only recipient; this activity's finish is passed
                // in as the step to run afterwards.
                BroadcastManager.forwardConfirm(getIBaseActivity(), BroadcastManager.getBroadcastName(Collections.singletonList(to.getWith())),
                        purpose, MessageManager.getTmpMsg(key), this::finish);
            }
        });
    }

    /** The messages a chat's multi-select picked go to the conversation: one by ChatUtils.doTransmitMsg, more by doTransmitMessages. */
    private void transmit(Conversation to) {
        // Copied first, so the transmit calls work on a fixed list even if transmitMessages
        // changes.
        List<ChatMessage> picked = new ArrayList<>(MessageManager.transmitMessages);
        // Exactly one message goes alone; zero or several go to doTransmitMessages.
        if (picked.size() == 1) {
            ChatUtils.doTransmitMsg(picked.get(0), to.getWith(), this, to.getChatType(), true);
        } else {
            ChatUtils.doTransmitMessages(picked, to.getWith(), getIBaseActivity(), to.getChatType());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_USERS && resultCode == RESULT_OK) {
            // Checked before the loop, so while a stored message remains, the chosen contacts get
            // no row clicks here.
            if (MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key")) != null) {
                finish(); // the message went from there
                return;
            }
            for (String with : data.getStringArrayListExtra("selected_jids")) { // each chosen gets what its row sends (which closes the list)
                Conversation to = new Conversation();
                // Each pick becomes a single chat with the chosen JID, which the tap handler then
                // passes on as the target.
                to.setWith(with);
                to.setChatType("single");
                // Appending before the click makes recent.size() - 1 this contact's position; for
                // example, with 4 recent rows, two picks are clicked at 4 and then 5.
                recent.add(to);
                ((ListView) findViewById(R.id.recent_list)).performItemClick(null, recent.size() - 1, 0);
            }
        }
    }
}
