/*
 * Binds Conversation entries to rows. Each row's title is resolved per chat type through the
 * group, bot, channel and contact managers, and its pinned state through group or contact stick
 * values. Rows are found by their with value for targeted refresh and removal, and the adapter
 * edits the list it was given in place. Click and long-click listeners are attached only when a
 * row is created, so they must be set before rows are first laid out.
 */
package app.ui.view;

import ak.im.R;
import ak.im.module.BotInfo;
import ak.im.module.ChannelInfo;
import ak.im.module.Conversation;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.GroupManager;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

/**
 * The conversation list's rows: who, the last message, its time and the unread count, on a tinted
 * background when pinned. The name view carries the row's Conversation as its tag.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so removals here change it for the caller too.
     */
    private final List<Conversation> sessions;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public SessionAdapter(Context context, List<Conversation> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * A linear scan that returns the first match, or -1 if there is none. Every conversation needs
     * a non-null with, because equals is called on it.
     */
    private int indexOf(String with) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getWith().equals(with)) {
                return i;
            }
        }
        return -1;
    }

    public void refreshSessionViewByWith(String with) {
        int index = indexOf(with);
        // An unknown with is ignored.
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void removeSession(String with) {
        int index = indexOf(with);
        if (index >= 0) {
            sessions.remove(index);
            // A single-item notification makes only that row animate out.
            notifyItemRemoved(index);
        }
    }

    public void removeSessionByType(String chatType) {
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // inside the loop.
        for (Iterator<Conversation> it = sessions.iterator(); it.hasNext(); ) {
            if (chatType.equals(it.next().getChatType())) {
                it.remove();
            }
        }
        // Several rows may have gone, so the whole set is redrawn.
        notifyDataSetChanged();
    }

    public void notifyGroupAvatarChanged(Group group) {
        // This matches only a row whose with equals the group's name.
        refreshSessionViewByWith(group.getName());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.session_item, parent, false);
        // The listener is read only here, so a listener set after rows exist misses them until new
        // holders are made.
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        return new Holder(view);
    }

    private String nameOf(Conversation conversation) {
        if ("session_type_notification".equals(conversation.getChatType())) {
            return context.getString(ak.im.R.string.user_notify);
        }
        if ("group".equals(conversation.getChatType())) {
            // When the group is unknown, the raw with value is shown.
            Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(conversation.getWith()));
            return group == null ? conversation.getWith() : group.getNickName();
        }
        if ("approval_notice".equals(conversation.getChatType())) {
            return context.getString(R.string.title_approval_notice);
        }
        if ("bot".equals(conversation.getChatType())) {
            // Uses the part before the first @, so "name@host" gives "name"; without an @, the
            // whole string is used.
            BotInfo bot = BotManager.getSingleton().getBotByName(conversation.getWith().split("@")[0]);
            return bot == null ? conversation.getWith() : bot.nickName;
        }
        if ("channel".equals(conversation.getChatType())) {
            ChannelInfo channel = ChannelManager.getSingleton().getChannelByName(conversation.getWith().split("@")[0]);
            return channel == null ? conversation.getWith() : channel.nickName;
        }
        // Any other chat type is treated as a contact. With no matching contact, the part before
        // the @ is shown.
        User user = ContactManager.getInstance().getUserIncontacters(conversation.getWith());
        return user == null ? conversation.getWith().split("@")[0] : user.getDisplayName();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Conversation conversation = sessions.get(position);
        holder.name.setText(nameOf(conversation));
        // Listeners reach the conversation through this tag on the name view.
        holder.name.setTag(conversation);
        holder.content.setText(conversation.getContent());
        // The timestamp must be a numeric string, since parseLong fails otherwise. A value of 0 or
        // less leaves the time blank.
        long time = Long.parseLong(conversation.getTimestamp());
        holder.time.setText(time > 0 ? DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME) : "");
        holder.unread.setText(String.valueOf(conversation.getUnreadCount()));
        // The count is hidden at zero. Visibility is set both ways because rows are reused.
        holder.unread.setVisibility(conversation.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // A row is pinned when its stick value is above zero. Both colours are set explicitly for
        // the same reuse reason.
        holder.itemView.setBackgroundResource(stickOf(conversation) > 0 ? R.color.stick_bg : R.color.white);
    }

    private static long stickOf(Conversation conversation) {
        // Only groups are looked up as groups. Bots, channels and every other type are looked up
        // as contacts, and count as unpinned when none is found.
        if ("group".equals(conversation.getChatType())) {
            Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(conversation.getWith()));
            return group == null ? 0 : group.getStick();
        }
        User user = ContactManager.getInstance().getUserIncontacters(conversation.getWith());
        return user == null ? 0 : user.getStick();
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;
        final TextView time;
        final TextView unread;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name_txt);
            content = view.findViewById(R.id.last_msg_txt);
            time = view.findViewById(R.id.time_txt);
            unread = view.findViewById(R.id.unread_txt);
        }
    }
}
