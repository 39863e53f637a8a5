/*
 * Turns phone-number search or ID search for the current user on or off on the server with an XMPP
 * stanza. It then updates the local privacy settings or restores a switch. The result string has
 * three cases: "success", "fail" when the server refuses, and null when no reply arrives in time
 * or sending throws. On success, the requested value is stored under "phonesearch" or
 * "akeyidsearch", depending on phoneSearch. In the other two cases, an error toast is posted and
 * the switch given through setCurrBtn, if any, is reset.
 */
package app.im.task;

import ak.im.R;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.PrivacyManager;
import ak.im.sdk.manager.SyncManager;
import ak.event.ToastEventFactory;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Logger;
import app.smack.SetPhoneSearchStanza;
import ak.view.AKSwitchBtn;

import android.content.Context;
import android.os.AsyncTask;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class SetSearchSwitchTask extends AsyncTask<Void, Void, String> {

    private final String TAG = "SetSearchPhoneOrAsimIdTask";
    private AKSwitchBtn switchBtn;
    private Context context;
    private String key;
    private String value;
    private boolean phoneSearch;
    public SetSearchSwitchTask(String strKey, String strValue, boolean isPhoneSearch, Context context) {
        this.key = strKey;
        this.value = strValue;
        this.phoneSearch = isPhoneSearch;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Thread.currentThread().setName("set-phone-task");
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        Stanza toPhoneStanza = new SetPhoneSearchStanza(key, value, phoneSearch, false);
        // The collector is registered before sending and filters on this stanza's ID, so only the
        // matching reply is taken; it is cancelled on both paths.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(toPhoneStanza.getStanzaId()));
        try {
            conn.sendStanza(toPhoneStanza);
            // A timeout makes this null; onResult passes the null through, and onPostExecute
            // reports it as a network error.
            SetPhoneSearchStanza response = (SetPhoneSearchStanza) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            return onResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
        }

        return null;
    }

    private String onResult(Stanza result) {
        if (result == null) {
            Logger.i(TAG, "server_unavaiable");
            return null;
        }
        if (((SetPhoneSearchStanza) result).isSuccess()) {
            SyncManager.getSingleton().updateSyncInfo("my_private_info", ((SetPhoneSearchStanza) result)
                    .getVersionCode());
            return "success";
        }
        return "fail";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 重置按钮状态
     */
    public void resetToggleBtnStatus(String result) {
        // Does nothing when no switch was set through setCurrBtn. Otherwise it posts the toast
        // that matches "server_err" or "net_err" and moves the switch to the state opposite the
        // requested value.
        if (switchBtn != null) {

            if ("server_err".equals(result)) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.server_error_try_later));
            } else if ("net_err".equals(result)) {
                EventBusUtils.sendEvent(ToastEventFactory.newToastEvent(R.string.net_err_op_failed));
            }

            // For example, a requested value of "off" leaves the switch checked, while "on" or any
            // other value leaves it unchecked.
            boolean isChecked = value.equals("off") ? true : false;

            switchBtn.setCheckedImmediatelyNoEvent(isChecked);
        }
    }

    public void setCurrBtn(AKSwitchBtn btn) {
        this.switchBtn = btn;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if ("success".equals(result)) {
            Logger.i(TAG, "set success");

            // The stored state comes from the requested value, not from the switch: "on" gives
            // true, and any other value gives false.
            boolean swichChecked = "on".equals(value) ? true : false;

            String privacySwitch;
            if (phoneSearch) {
                privacySwitch = "phonesearch";
            } else {
                privacySwitch = "akeyidsearch";
            }


            PrivacyManager.Companion.getInstance().setPrivacySwitch(swichChecked, privacySwitch);


        } else if ("fail".equals(result)) {
            Logger.i(TAG, "set fail-server-fail");
            resetToggleBtnStatus("server_err");
        } else {
            // A null result, from a timeout or an exception, ends up here and is reported as a
            // network error.
            Logger.i(TAG, "set fail-net err");
            resetToggleBtnStatus("net_err");
        }
    }

}
