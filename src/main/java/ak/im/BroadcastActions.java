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
    public static final String REQUEST_REFRESH_MSG = "ak.im.request_refresh_msg";
    public static final String GROUP_INFO_REFRESH = "ak.im.group_info_refresh";
    public static final String REMOTE_DESTROY_MESSAGE = "ak.im.remote_destroy_message";
    public static final String DELETE_CONTACT_MSG = "ak.im.delete_contact_msg";
    public static final String DELETE_HOME_SESSION = "ak.im.delete_home_session";
}
