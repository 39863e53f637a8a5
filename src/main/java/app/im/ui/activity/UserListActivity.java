/*
 * Shows a list of users and builds a selection from it, or, for the group-member purpose, shows
 * one group's members as a read-only list. onCreate fills the shared users list once, and both
 * adapters read it. Taps on the list toggle entries in selectAdapter, whose selection drives both
 * the bottom grid and the checkbox on each row. The confirm button hands this activity to
 * UserListForwardObserver. afterForwardConfirm returns the selected JIDs as the activity result
 * and closes the screen.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Contacts to choose for "purpose" (forwarding the message that "message.im.key" names); the
 * chosen ones show at the bottom, and the confirm button hands them on (UserListForwardObserver).
 * "display_whole_group_member" lists the members of the group "aim_group" instead; a tap opens
 * a member's profile.
 */
public class UserListActivity extends SwipeBackActivity {
    /**
     * Read from the intent in onCreate; the row adapter checks it again to hide the checkboxes in
     * member mode.
     */
    String purpose;
    /**
     * Created with the activity, so it exists before any row is drawn; the row adapter reads its
     * selection to set each checkbox.
     */
    final SelectAdapter selectAdapter = new SelectAdapter();
    /**
     * Filled once in onCreate and not changed afterwards; list positions index straight into it,
     * for both the clicks and the rows.
     */
    private final List<User> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        purpose = getIntent().getStringExtra("purpose");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.choose_contacts);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        // Captured once here; the click lambda uses this local instead of reading purpose again.
        boolean members = "display_whole_group_member".equals(purpose);
        if (members) {
            ak.im.module.Group group = ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
            // Members are taken in the iteration order of the group's member map.
            for (ak.im.module.GroupUser member : group.getMemberMap().values()) {
                users.add(member.getUser());
            }
            ((TextView) findViewById(R.id.tv_title)).setText(group.getNickName());
            // Member mode selects nothing, so the confirm button is taken out of the layout.
            findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        } else {
            users.addAll(ContactManager.getInstance().getContacters());
        }
        ListView list = findViewById(R.id.user_list);
        UserAdapter userAdapter = new UserAdapter();
        list.setAdapter(userAdapter);
        // In member mode a tap opens the tapped user's profile and leaves the selection alone;
        // otherwise it toggles that user.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (members) {
                ak.im.utils.ChatUtils.startUserInfoActivity(this, users.get(position).getJID());
                return;
            }
            selectAdapter.toggle(users.get(position));
            // toggle already refreshes the grid; this refresh redraws the list rows so their
            // checkboxes match the new selection.
            userAdapter.notifyDataSetChanged();
        });
        ((GridView) findViewById(R.id.selected_grid)).setAdapter(selectAdapter);
        // Observable.just emits one item and completes, so each tap runs the observer once, on the
        // tapping thread, because no scheduler is set.
        findViewById(R.id.btn_confirm).setOnClickListener(v -> Observable.just(new Object()).subscribe(new UserListForwardObserver(this)));
    }

    /**
     * The message went to "count" receivers; the caller hears who they are ("selected_jids").
     */
    void afterForwardConfirm(int count) {
        getIBaseActivity().showToast(R.string.forward_done);
        // The JIDs come in the order the users were selected, wrapped in an ArrayList because
        // putStringArrayListExtra takes that type.
        setResult(RESULT_OK, new android.content.Intent().putStringArrayListExtra("selected_jids", new ArrayList<>(selectAdapter.getSelectedJids())));
        finish();
    }

    /**
     * Draws one row per entry of users, with its display name and a checkbox that mirrors whether
     * selectAdapter holds that user.
     */
    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView; the name, the check state and the visibility are set on every
            // call, so a reused row keeps nothing from its old position.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_user_select, parent, false);
            ((TextView) row.findViewById(R.id.contact_name_txt)).setText(users.get(position).getDisplayName());
            ((CheckBox) row.findViewById(R.id.cb_select)).setChecked(selectAdapter.selected.contains(users.get(position)));
            row.findViewById(R.id.cb_select).setVisibility("display_whole_group_member".equals(purpose) ? View.GONE : View.VISIBLE);
            return row;
        }
    }

    /**
     * The chosen users.
     */
    class SelectAdapter extends BaseAdapter {
        /**
         * Kept in the order the users were chosen; toggle never adds a user that is already
         * present, so each user appears at most once.
         */
        private final List<User> selected = new ArrayList<>();

        /**
         * remove returns false only when the user was absent, and only then is the user added.
         * Example: with selected [A], toggle(A) gives [] and then toggle(B) gives [B].
         */
        void toggle(User user) {
            if (!selected.remove(user)) {
                selected.add(user);
            }
            notifyDataSetChanged();
        }

        List<String> getSelectedJids() {
            List<String> jids = new ArrayList<>();
            for (User user : selected) {
                jids.add(user.getJID());
            }
            return jids;
        }

        @Override
        public int getCount() {
            return selected.size();
        }

        @Override
        public User getItem(int position) {
            return selected.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each grid cell is a bare TextView, so a recycled view can be reused as it is and
            // only its text changes.
            TextView name = convertView != null ? (TextView) convertView : new TextView(UserListActivity.this);
            name.setText(selected.get(position).getDisplayName());
            return name;
        }
    }
}
