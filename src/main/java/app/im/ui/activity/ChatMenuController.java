/*
 * Builds the long-press menu for one chat message. showMenu works out the items off the main
 * thread with menuOf, then delivers them on the main thread to MenuOpObserver, along with this
 * controller (and so the activity), the message, the pressed view and the press time. Each item
 * pairs a label with an op code that the observer acts on.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.ChatMessage;
import ak.im.module.MenuItem;

import android.view.View;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A message's long-press menu in a chat: the actions its type allows, shown by MenuOpObserver.
 */
class ChatMenuController {
    final ChatActivity activity;

    ChatMenuController(ChatActivity activity) {
        this.activity = activity;
    }

    void showMenu(ChatMessage message, View view) {
        long startTime = System.currentTimeMillis();
        Observable.fromCallable(() -> menuOf(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MenuOpObserver(this, startTime, message, view));
    }

    /**
     * Items appear in the order added. A received text gives quote 0, copy 2, forward 5, collect
     * 14, delete 6, multi-select 7 and report 12; a received audio message gets only delete,
     * multi-select and report.
     */
    private ArrayList<MenuItem> menuOf(ChatMessage message) {
        String type = message.getType();
        boolean received = "recv_message".equals(message.getDir());
        boolean hasFile = "image".equals(type) || "file".equals(type) || "video".equals(type);
        ArrayList<MenuItem> items = new ArrayList<>();
        if ("text".equals(type)) {
            add(items, R.string.menu_quote, 0);
            add(items, R.string.menu_copy, 2);
        }
        if ("location".equals(type)) {
            add(items, R.string.menu_location, 17);
        }
        if (!"audio".equals(type)) {
            add(items, R.string.menu_forward, 5);
        }
        if (hasFile) {
            add(items, R.string.menu_save_as, 10);
            add(items, R.string.menu_cloud_drive, 13);
        }
        if ("image".equals(type)) {
            add(items, R.string.menu_recognise_qr, 15);
        }
        if ("text".equals(type) || hasFile || "articles".equals(type)) {
            add(items, R.string.menu_collect, 14);
        }
        add(items, R.string.menu_delete, 6);
        add(items, R.string.menu_multi_select, 7);
        if (received) {
            add(items, R.string.menu_report, 12);
        }
        return items;
    }

    private void add(ArrayList<MenuItem> items, int name, int opType) {
        items.add(new MenuItem(activity.getString(name), opType));
    }
}
