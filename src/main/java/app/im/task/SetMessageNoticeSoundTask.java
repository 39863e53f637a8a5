/*
 * Sends the notification-sound setting to the server over XMPP and keeps the on-screen switch in
 * line with the reply. The background step sends a SetNoticeStanza and waits for the reply that
 * carries the same stanza ID. It returns true when the server accepts, false when it refuses, and
 * null when no reply arrives or an error is thrown. onPostExecute then saves the switch state to
 * the privacy settings on success, or otherwise flips the switch back without firing its listener.
 */
package app.im.task;

import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.PrivacyManager;
import ak.im.sdk.manager.SyncManager;
import ak.im.utils.Logger;
import app.smack.SetNoticeStanza;
import ak.view.AKSwitchBtn;

import android.os.AsyncTask;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class SetMessageNoticeSoundTask extends AsyncTask<Void, Void, Boolean> {

    private AKSwitchBtn switchBtn;
    private String key;
    private String value;
    public SetMessageNoticeSoundTask(String strKey, String strValue, AKSwitchBtn swBtn) {
        this.key = strKey;
        this.value = strValue;
        this.switchBtn = swBtn;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Thread.currentThread().setName("set-msg-notice-task");
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        Stanza setNoticeStanza = new SetNoticeStanza(key, value);
        // The collector is created before sending so that a fast reply with the matching stanza ID
        // cannot be missed. It is cancelled on both the success path and the exception path.
        StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(setNoticeStanza.getStanzaId()));
        try {
            conn.sendStanza(setNoticeStanza);
            // nextResult returns null when no reply arrives within Smack's default reply timeout;
            // onResult then turns that null into the server-unavailable result.
            SetNoticeStanza response = (SetNoticeStanza) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
            return onResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
        }

        return null;
    }

    private Boolean onResult(Stanza result) {
        if (result == null) {
            Logger.i("SetMessageNoticeSoundTask", "server_unavaiable on doingBackground");
            return null;
        }
        if (((SetNoticeStanza) result).isSuccess()) {
            // On success, the server's version code is recorded under "my_private_info".
            SyncManager.getSingleton().updateSyncInfo("my_private_info", ((SetNoticeStanza) result)
                    .getVersionCode());
            return true;
        }
        return false;
    }
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean == null){
            Logger.i("SetMessageNoticeSoundTask", "server_unavaiable on postExtion");
            // The user has already toggled the switch, so reverting it means inverting its current
            // state.
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
        }else if(aBoolean){
            Logger.d("SetMessageNoticeSoundTask", "set MessageNoticeSound success");
            PrivacyManager.Companion.getInstance().setPrivacySwitch(SetMessageNoticeSoundTask.this.switchBtn.isChecked(), "pushsoundswitch");
        }else if(!aBoolean){
            Logger.d("SetMessageNoticeSoundTask", "set MessageNoticeSound fail");
            switchBtn.setCheckedImmediatelyNoEvent(!switchBtn.isChecked());
        }
    }
}
