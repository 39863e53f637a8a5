/*
 * Holds the action strings of broadcasts the app sends to itself, plus the row-kind keys of the
 * add-from-phone contact list. A receiver matches only the exact action string, so senders and
 * receivers must use the same constant. SECURITY_MODE_CHANGED is the same string as
 * ACTION_SECURITY_STATUS_CHANGED, so a filter registered under either name receives the same
 * broadcast.
 */
package ak.im;

/**
 * Actions of the app's own broadcasts.
 */
public class BroadcastActions {
    public static final String AKEY_STATUS_UPDATE = "ak.im.akey_status_update";
    public static final String ACTION_SECURITY_STATUS_CHANGED = "ak.im.security_status_changed";
    /** The same broadcast as ACTION_SECURITY_STATUS_CHANGED, under the name the settings screens use. */
    public static final String SECURITY_MODE_CHANGED = ACTION_SECURITY_STATUS_CHANGED;
    /** The account's security phone was bound or unbound. */
    public static final String BIND_PHONE_CHANGE = "ak.im.bind_phone_change";
    /** A call's state changed (extra UnStableChatStatusReceiver.EXTRA_CALL_INFO). */
    public static final String ACTION_UNSTABLE_CHAT_STATUS = "ak.im.unstable_chat_status";
    public static final String REQUEST_REFRESH_MSG = "ak.im.request_refresh_msg";
    /**
     * Each group action below is a separate string, so a receiver that wants both group and member
     * changes must add both actions to its filter.
     */
    public static final String ACTION_GROUP_UPDATED = "ak.im.group_updated";
    public static final String ACTION_GROUP_MEMBERS_UPDATED = "ak.im.group_members_updated";
    public static final String ACTION_GROUP_DESTROYED = "ak.im.group_destroyed";
    public static final String ACTION_GROUP_AVATAR_UPLOADED = "ak.im.group_avatar_uploaded";
    public static final String ACTION_CHANGE_GROUP_AVATAR = "ak.im.change_group_avatar";
    public static final String REMOTE_DESTROY_REVIEW = "ak.im.remote_destroy_review";
    public static final String GROUP_INFO_REFRESH = "ak.im.group_info_refresh";
    public static final String REMOTE_DESTROY_MESSAGE = "ak.im.remote_destroy_message";
    public static final String DELETE_CONTACT_MSG = "ak.im.delete_contact_msg";
    public static final String DELETE_HOME_SESSION = "ak.im.delete_home_session";
    public static final String USER_UPDATED = "ak.im.user_updated";
    public static final String PRESENCE_UPDATED = "ak.im.presence_updated";
    public static final String CONTACT_STATUS_CHANGED = "ak.im.contact_status_changed";
    public static final String ROSTER_UPDATED = "ak.im.roster_updated";
    /** Row kinds of the add-from-phone list (User.getContacFriend). */
    public static final String CONTACT_WAIT_ADD_TITLE = "contact_wait_add_title";
    /**
     * Unlike the actions above, these values carry no "ak.im." prefix; they are compared as row
     * kinds by plain equality and are not broadcast actions.
     */
    public static final String CONTACT_UNREGISTERED_TITLE = "contact_unregistered_title";
    public static final String CONTACT_ADDED_TITLE = "contact_added_title";
    public static final String CONTACT_WAIT_ADD = "contact_wait_add";
    public static final String CONTACT_ADDED = "contact_added";
}
