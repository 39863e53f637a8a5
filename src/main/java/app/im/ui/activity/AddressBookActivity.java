/*
 * Contact picker built on an ArrayAdapter over ContactManager's contacts. The chosen list of user
 * names is the only selection state: taps toggle names in it, each row's check box is redrawn from
 * it, and done returns it as the result. The forbidden list is read once in onCreate, so a contact
 * excluded there never shows up later.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts ("select_any_users"): those in "forbidden_list" are left out; in radio mode a tap
 * picks one at once, else the confirm button hands on the ticked ones. The result's
 * "aim_user_list" holds their user names.
 */
public class AddressBookActivity extends SwipeBackActivity {
    /**
     * User names in the order they were picked; done sends this list back, so the result keeps
     * that order.
     */
    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.choose_contacts);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        boolean radioMode = getIntent().getBooleanExtra("radioMode", false);
        List<String> forbidden = getIntent().getStringArrayListExtra("forbidden_list");
        List<User> users = new ArrayList<>();
        for (User u : ContactManager.getInstance().getContacters()) {
            // A contact is left out when either its name or its JID is on the forbidden list;
            // without the extra, every contact is kept.
            if (forbidden == null || !forbidden.contains(u.getName()) && !forbidden.contains(u.getJID())) users.add(u);
        }
        ListView list = findViewById(R.id.user_list);
        list.setAdapter(new ArrayAdapter<User>(this, R.layout.item_user_select, R.id.contact_name_txt, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row text is set from the display name, overriding the default toString of
                // User that ArrayAdapter would show, and the check box follows the chosen list
                // because rows are recycled.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.contact_name_txt)).setText(users.get(position).getDisplayName());
                ((android.widget.CheckBox) row.findViewById(R.id.cb_select)).setChecked(chosen.contains(users.get(position).getName()));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = users.get(position).getName();
            // remove returns false when the name was not chosen, so this one step both unticks a
            // chosen row and ticks a new one.
            if (!chosen.remove(name)) chosen.add(name);
            // In radio mode the tap returns at once with the list as it stands after the toggle.
            if (radioMode) done();
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> done());
    }

    private void done() {
        // Always RESULT_OK, even when nothing is ticked.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("aim_user_list", chosen));
        finish();
    }
}
