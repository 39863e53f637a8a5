/*
 * Lists public groups by nick name. PublicGroupListPresenter queries them and calls back through
 * the PublicGroupListView methods. The presenter owns the groups list, and notifyDataSetChanged
 * copies their nick names into names in the same order, so a row position indexes both lists
 * alike. The wait dialog opens before the query and closes through dismissQueringDialog.
 */
package app.im.ui.activity;

import ak.im.R;
import ak.im.module.Group;
import ak.im.ui.view.contract.PublicGroupListView;
import ak.im.utils.ChatUtils;
import app.presenter.impl.PublicGroupListPresenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The public groups: how many, each by its name; a tap opens the group (its preview when the
 * user is not in it).
 */
public class PublicGroupListActivity extends SwipeBackActivity implements PublicGroupListView {
    private PublicGroupListPresenter presenter;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        title = findViewById(R.id.tv_title);
        findViewById(R.id.tv_title_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        // The presenter gets the no-public-group text, and setLoadStatus toasts whatever tip comes
        // back.
        presenter = new PublicGroupListPresenter(this, getString(R.string.no_public_group));
        // The adapter wraps names itself, so clearing, refilling and notifying updates the list
        // without a new adapter.
        adapter = new ArrayAdapter<>(this, R.layout.string_list_item, R.id.item_text, names);
        ListView list = findViewById(R.id.user_list);
        list.setAdapter(adapter);
        // A group is opened by its simple name, although the rows show nick names.
        list.setOnItemClickListener((parent, view, position, id) ->
                ChatUtils.startGroupInfoOrGroupPreviewActivity(this, presenter.groups.get(position).getSimpleName()));
        getIBaseActivity().showPGDialog(null, getString(R.string.please_wait));
        presenter.queryPublicGroups();
    }

    @Override
    public void dismissQueringDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void setTotalUser(long total) {
        // total fills x_public_groups; for example, 12 gives the title for twelve groups.
        title.setText(getString(R.string.x_public_groups, total));
    }

    @Override
    public void notifyDataSetChanged() {
        names.clear();
        for (Group group : presenter.groups) {
            names.add(group.getNickName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadStatus(int status, String tip) {
        // Only a non-null tip has an effect; status does not change what is shown.
        if (tip != null) {
            getIBaseActivity().showToast(tip);
        }
    }
}
