/*
 * Feeds a grid of group members whose list mixes GroupUser entries with other objects; any entry
 * that is not a GroupUser is drawn as the invite tile. Each tile carries its entry as a keyed tag
 * and shares one click listener, so the listener reads the tag to learn what was tapped.
 * refreshList swaps in the whole list, then tells dataListener as well as the adapter's registered
 * observers.
 */
package app.ui.view;

import ak.im.R;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.modules.display_name.DisplayNameHelper;
import ak.im.sdk.manager.AvatarManager;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The group's member tiles: each member's avatar and name in the group, and for owners and managers
 * the invitation tile (a String in the list).
 */
public class GroupMemberAdapter extends BaseAdapter {
    /**
     * refreshList replaces this reference without copying, so the adapter reads whatever list it
     * was last given.
     */
    private ArrayList<Object> list;
    private final Group group;
    public View.OnClickListener changeListener;
    public DataSetObserver dataListener;

    public GroupMemberAdapter(ArrayList<Object> list, Group group) {
        this.list = list;
        this.group = group;
    }

    public void refreshList(ArrayList<Object> list) {
        this.list = list;
        notifyDataSetChanged();
        // dataListener is kept apart from the adapter's registered observers, so it hears only
        // refreshList changes and no other notification.
        if (dataListener != null) {
            dataListener.onChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_item, parent, false);
        ImageView avatar = view.findViewById(R.id.member_avatar);
        TextView name = view.findViewById(R.id.member_name);
        Object item = list.get(position);
        if (item instanceof GroupUser) {
            GroupUser member = (GroupUser) item;
            // The member's name is resolved against the group held by this adapter.
            name.setText(DisplayNameHelper.getUserDisplayNameWithGroupProhibit(member, group));
            AvatarManager.getInstance().displayUserAvatar(member.getUser(), avatar);
        } else {
            name.setText(R.string.invite_member);
            avatar.setImageResource(R.drawable.ic_more);
        }
        // The click listener reads the tapped entry back with the same key.
        view.setTag("aim_user".hashCode(), item);
        // This is set on every bind, so a listener assigned after rows exist reaches them once
        // they are rebound.
        view.setOnClickListener(changeListener);
        view.setLongClickable(true); // its long-press reaches the grid's OnItemLongClickListener (showContextMenuForChild)
        return view;
    }
}
