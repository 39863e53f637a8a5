/*
 * Feeds a sectioned contact-import list in which header rows and contact rows share one
 * List<User>, told apart by the getContacFriend marker. contactViewType maps that marker to a row
 * code. getView uses the code to choose between a title layout and a contact layout that has
 * either a request button or an added label. addOneFriend and deleteOneFriend move a contact
 * between the added and waiting groups by editing that list in place and inserting any missing
 * header row. The waiting header's count comes from setUnAddCount, which callers must set
 * separately.
 */
package app.ui.view;

import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.ContactManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class AddContactAdapter extends BaseAdapter implements SectionIndexer
{
    /**
     * Shown in the waiting header; addOneFriend and deleteOneFriend do not change it.
     */
    private int unAddCount;

    class ContactHolder
    {
        TextView nameView;
        TextView phoneView;
        TextView haveAddedBtn;
        TextView requestBtn;

    }
    class TitleHolder
    {
        TextView title;
    }

    private Context context;
    private List<User> users;

    private LayoutInflater inflater;
    /**
     * Attached to each request button, whose tag holds the User to act on.
     */
    private View.OnClickListener clickListener;

    public AddContactAdapter(Context context, List<User> users, View.OnClickListener click)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.users = users;
        this.clickListener = click;
    }

    public void setUserList(List<User> list)
    {
        this.users = list;
        notifyDataSetChanged();
    }

    /**
     * Row codes: 1 is the waiting header, 2 the unregistered header, 3 the added header, 5 a
     * contact waiting to be added, and 7 any other marker, including CONTACT_ADDED. A null marker
     * also lands on 7.
     */
    private int contactViewType(User user)
    {
        String contacType = user.getContacFriend();
        if (BroadcastActions.CONTACT_WAIT_ADD_TITLE.equals(contacType))
            return 1;
        else if (BroadcastActions.CONTACT_UNREGISTERED_TITLE.equals(contacType))
            return 2;
        if (BroadcastActions.CONTACT_ADDED_TITLE.equals(contacType))
            return 3;
        else if (BroadcastActions.CONTACT_WAIT_ADD.equals(contacType))
            return 5;
        else
            return 7;
    }


    @Override
    public int getItemViewType(int position)
    {
        return contactViewType(users.get(position));
    }

    public void addOneFriend(User user)
    {
        // Removes every entry whose name matches, keeping the last one, and remembers the last
        // added-group header; user.getName() must not be null.
        Iterator<User> itr = users.iterator();
        User hasAdded = null;
        User newFriend = null;
        while (itr.hasNext())
        {
            User contact = itr.next();
            if (BroadcastActions.CONTACT_ADDED_TITLE.equals(contact.getContacFriend()))
            {
                hasAdded = contact;
            }
            if (user.getName().equals(contact.getName()))
            {
                newFriend = contact;
                itr.remove();
            }
        }
        if (hasAdded != null)
        {
            // The index is looked up after the removals, so the friend lands directly under the
            // header; for example, a header at index 4 puts the friend at 5.
            int index = users.indexOf(hasAdded);
            if (newFriend != null)
            {
                newFriend.setContacFriend(BroadcastActions.CONTACT_ADDED);
                users.add(index + 1, newFriend);
            }
        }
        else if (newFriend != null)
        {
            // With no added group yet, a blank User becomes its header, and both the header and
            // the friend go to the end of the list.
            User addedTitle = new User();
            addedTitle.setContacFriend(BroadcastActions.CONTACT_ADDED_TITLE);
            users.add(addedTitle);

            // The phone number is rebuilt by dropping the first character of the name, so the name
            // must be non-empty.
            newFriend.setPhoneNumber(newFriend.getName().substring(1));
            newFriend.setContacFriend(BroadcastActions.CONTACT_ADDED);
            users.add(newFriend);
        }
        // Redraws even when no name matched, in which case the list is unchanged.
        notifyDataSetChanged();
    }

    public void deleteOneFriend(User user)
    {
        // Mirrors addOneFriend for the waiting group: matching entries are removed, and the last
        // one is reinserted with the waiting marker.
        Iterator<User> itr = users.iterator();
        User unadded = null;
        User deletedOne = null;
        while (itr.hasNext())
        {
            User contact = itr.next();
            if (BroadcastActions.CONTACT_WAIT_ADD_TITLE.equals(contact.getContacFriend()))
            {
                unadded = contact;
            }
            if (user.getName().equals(contact.getName()))
            {
                deletedOne = contact;
                itr.remove();
            }
        }
        if (unadded != null)
        {
            int index = users.indexOf(unadded);
            if (deletedOne != null)
            {
                deletedOne.setContacFriend(BroadcastActions.CONTACT_WAIT_ADD);
                users.add(index + 1, deletedOne);
            }
        }
        else if (deletedOne != null)
        {
            // A new waiting header goes to position 0 and the contact to position 1, so the
            // waiting group sits at the top while a new added group is appended at the end.
            User addedTitle = new User();
            addedTitle.setContacFriend(BroadcastActions.CONTACT_WAIT_ADD_TITLE);
            users.add(0, addedTitle);

            deletedOne.setPhoneNumber(deletedOne.getName().substring(1));
            deletedOne.setContacFriend(BroadcastActions.CONTACT_WAIT_ADD);
            users.add(1, deletedOne);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount()
    {
        return (users == null) ? 0 : users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    /**
     * Each call inflates a new row for its type and does not reuse convertView; the holders only
     * gather child views for the second switch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        User user = users.get(position);
        int type = getItemViewType(position);
        View rtnView = convertView;
        ContactHolder cHolder = null;
        TitleHolder tHolder = null;
        switch (type)
        {
            case 3:
            case 1:
            {
                tHolder = new TitleHolder();
                rtnView = inflater.inflate(R.layout.phone_content_title_item, null);
                tHolder.title = rtnView.findViewById(R.id.content_title);
                // Type 3 shows the added header text; type 1 formats unAddCount into the waiting
                // header text.
                tHolder.title.setText(type == 3 ? context.getString(R.string.has_been_added) :
                        context.getString(R.string.x_contact_wait_for_add,unAddCount));
                rtnView.setTag(tHolder);
                break;
            }
            case 2:
            {
                tHolder = new TitleHolder();
                rtnView = inflater.inflate(R.layout.phone_content_title_item, null);
                tHolder.title = rtnView.findViewById(R.id.content_title);
                tHolder.title.setText(context.getString(R.string.no_registered_users));
                rtnView.setTag(tHolder);
                break;
            }
            case 5:
            {
                cHolder = new ContactHolder();
                rtnView = inflater.inflate(R.layout.add_contact_item, null);
                cHolder.nameView = rtnView.findViewById(R.id.tv_1);
                cHolder.phoneView = rtnView.findViewById(R.id.tv_2);
                cHolder.haveAddedBtn = rtnView.findViewById(R.id.have_added_btn);
                cHolder.requestBtn = rtnView.findViewById(R.id.request_btn);
                rtnView.setTag(cHolder);
                break;
            }
            case 7:
            {
                cHolder = new ContactHolder();
                rtnView = inflater.inflate(R.layout.add_contact_item,null);
                cHolder.nameView = rtnView.findViewById(R.id.tv_1);
                cHolder.phoneView = rtnView.findViewById(R.id.tv_2);
                cHolder.haveAddedBtn = rtnView.findViewById(R.id.have_added_btn);
                cHolder.requestBtn = rtnView.findViewById(R.id.request_btn);
                rtnView.setTag(cHolder);
                break;
            }
        }
        // Only contact rows need binding here; header rows were finished in the first switch,
        // which leaves cHolder null for them.
        switch (type)
        {
            case 5:
            {
                cHolder.nameView.setText(user.getDisplayName());
                cHolder.phoneView.setText(context.getString(R.string.new_user_name_string, user.getPhoneName(), user.getPhoneNumber()));
                cHolder.haveAddedBtn.setVisibility(View.GONE);
                cHolder.requestBtn.setVisibility(View.VISIBLE);
                cHolder.requestBtn.setTag(user);
                cHolder.requestBtn.setOnClickListener(this.clickListener);
                // The button label depends on whether the contact manager already knows this name
                // as added: "add again" if so, otherwise "add".
                if (ContactManager.getInstance().isAddedUser(user.getName()))
                    cHolder.requestBtn.setText(R.string.add_again);
                else
                    cHolder.requestBtn.setText(R.string.add);
                break;
            }
            case 7:
            {
                cHolder.nameView.setText(user.getDisplayName());
                cHolder.phoneView.setText(context.getString(R.string.new_user_name_string, user.getPhoneName(), user.getPhoneNumber()));
                // Contacts already added show the label and hide the request button, so they get
                // no click listener.
                cHolder.haveAddedBtn.setVisibility(View.VISIBLE);
                cHolder.requestBtn.setVisibility(View.GONE);
                break;
            }
        }
        return rtnView;
    }

    /**
     * Does not redraw; the new count shows when the waiting header is next rendered.
     */
    public void setUnAddCount(int count)
    {
        this.unAddCount = count;
    }


    @Override
    public Object[] getSections()
    {
        // no sections
        return null;
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Returns the first row whose uppercased sort letter has the section as its character
        // code, e.g. section 66 matches 'b' or 'B'; returns -1 when none does. A non-null sort
        // letter must be non-empty.
        for (int i = 0; i < getCount(); i++)
        {
            User user = users.get(i);
            String sortLetter = user.getSortLetters();
            if (sortLetter != null && sortLetter.toUpperCase().charAt(0) == section)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int beforPosition)
    {
        // Returns the character code of the first sort letter without uppercasing it, so 'b' gives
        // 98, while getPositionForSection matches against the uppercase form.
        return users.get(beforPosition).getSortLetters().charAt(0);

    }
}
