/*
 * Screen for removing the user's security phone. It shows where the SMS code was sent and runs a
 * 30-second resend countdown on a TaskWorker. Code and unbind requests are posted over EventBus
 * from click listeners, sent as a SecurityPhoneStanza in onEventAsync off the main thread, and
 * their String result is posted back to onEventMainThread. A null result means failure, "success"
 * means success, and any other string is a message shown as is.
 */
package app.ui.activity.settings;

import ak.im.AppContext;
import ak.im.BroadcastActions;
import ak.im.R;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.ConnectionManager;
import ak.im.sdk.manager.ContactManager;
import ak.im.sdk.manager.PrivacyManager;
import app.im.ui.activity.SwipeBackActivity;
import ak.im.utils.ChatUtils;
import ak.im.utils.Logger;
import app.smack.SecurityPhoneStanza;
import app.smack.XmppErrors;
import ak.worker.CountDownHandler;
import ak.worker.TaskWorker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 解绑安全手机activity
 */
public class UnBindIngPhoneActivity extends SwipeBackActivity {
    private TextView titleBackButton;
    /**
     * Package-private, like codeInput, reqId and progressDialog, because the click listeners read
     * and set these fields directly.
     */
    Button resendButton=null;
    private Button unbindButton=null;
    private TextView tipText=null;
    EditText codeInput=null;
    TaskWorker smsWorker;
    /**
     * Taken from the launching intent and replaced by the id in each successful code request; the
     * unbind click sends nothing while it is null.
     */
    String reqId;
    /**
     * Set by a click listener just before an event is posted, and dismissed when the matching
     * result event reaches the main thread.
     */
    ProgressDialog progressDialog=null;
    /**
     * Receives message 1 with the seconds left in arg1 from updateCountdown and message 2 from
     * onResendTimeout, so countdown callbacks reach the views through this handler rather than
     * directly.
     */
    private Handler mHandler=new CountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbinding_phonenumber_layout);
        // Registered here and unregistered in onDestroy, so the four event handlers stay active
        // while the screen is paused.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        reqId=getIntent().getStringExtra("unbind_getsms_reqId");
        smsWorker=new TaskWorker();
        smsWorker.initilize("sms send worker for bind phone");
        titleBackButton=findViewById(R.id.title_back_btn_for_unbinding_phone);
        titleBackButton.setOnClickListener(new TitleBackClickListener(this));
        codeInput=findViewById(R.id.unbinding_phone_input_txt);
        tipText=findViewById(R.id.unbind_text);
        tipText.setText(getString(R.string.sms_verification_code_had_send_to_security_phone)+":"+
                ContactManager.getInstance().getUserMe().getSecurityPhone());

        resendButton=findViewById(R.id.resent_smsCode_btn);
        resendButton.setOnClickListener(new ResendSmsClickListener(this));
        // The button starts disabled because a code has just been sent; the timer below reports
        // its end to onResendTimeout.
        disableResendButton();

        //30秒读秒
        CountDownHandler timer = new CountDownHandler(30, new UnbindSmsCountdownListener(this));
        smsWorker.addHandler(timer);
        unbindButton=findViewById(R.id.unbind_btn);
        unbindButton.setOnClickListener(new UnbindClickListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the worker that runs both countdowns, before EventBus is unregistered.
        smsWorker.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread because requestSmsCode blocks waiting for the network
     * reply. Its result, null included, is posted back as an SmsSendResultEvent.
     */
    public void onEventAsync(SmsCodeRequestEvent event){
        String result = requestSmsCode();
        if (result == null) {
            Logger.d("UnBindIngPhoneActivity","get failed ...");
        }else if(result.equals("success")){
            Logger.d("UnBindIngPhoneActivity", "success , reqId :"+reqId);
        }else{
            Logger.d("UnBindIngPhoneActivity","error happen :"+result);
        }
        EventBus.getDefault().post(new SmsSendResultEvent(result));
    }

    /**
     * Main-thread handler for the unbind result. A null result gives a generic failure toast.
     * "success" clears the security phone on the cached user and in PrivacyManager by writing an
     * empty string, then closes the screen. Any other string is shown as the server's message, and
     * the screen stays open.
     */
    public void onEventMainThread(SecurityPhoneResultEvent event){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        if (event.getResult()==null){
            Toast.makeText(context, getString(R.string.set_unbind_security_phone_failed),Toast.LENGTH_SHORT).show();
        }else if ("success".equals(event.getResult())) {
            Toast.makeText(context, getString(R.string.set_unbind_security_phone_success),Toast.LENGTH_SHORT).show();
            User userMe = ContactManager.getInstance().getUserMe();
            userMe.setSecurityPhone("");
            ContactManager.getInstance().setUserMe(userMe);
            PrivacyManager.Companion.getInstance().setSecurityPhone("");
            finish();
        }else {
            Toast.makeText(context, event.getResult(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume, so the receiver listens only while the screen
        // is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.BIND_PHONE_CHANGE);
        registerReceiver(receiver, filter);
        // Reapplied on each resume, so a change of secure mode made while away shows when the
        // screen returns.
        refreshTitleStyle();
    }

    final boolean hasInputCode(){
        // True when ChatUtils.isEmpty, given the field and the input-binding-code prompt, reports
        // the field as filled.
        return !ChatUtils.isEmpty(codeInput, getResources().getString(R.string.input_binding_code));
    }

    final void disableResendButton(){
        resendButton.setFocusable(false);
        resendButton.setTextColor(Color.parseColor("#808080"));
        resendButton.setBackgroundResource(R.drawable.btn_positive_pressed);
        resendButton.setText("30" + getResources().getString(R.string.x_seconds_send_again));
        resendButton.setClickable(false);
    }

    /**
     * Blocking; it is called only from onEventAsync. It sends a code request with the code and
     * reqId null and the last flag true, then waits up to Smack's default reply timeout for the
     * reply with the same stanza id. It returns "success" and stores the new reqId on success.
     * Otherwise it returns a server message, a localized network-error text when sending fails, or
     * null for no connection, no reply, an unsuccessful reply or an unhandled error condition.
     */
    private String requestSmsCode(){
        SecurityPhoneStanza ssp=new SecurityPhoneStanza(ContactManager.getInstance().getUserMe().getJID(), null,null,true);
        XMPPConnection conn=ConnectionManager.Companion.getInstance().getConnection();
        if(conn==null){
            Logger.w("UnBindIngPhoneActivity","connection is null get sms code failed");
            return null;
        }
        // The collector is created before sending so a quick reply is not lost, and it is
        // cancelled on each path after this point.
        StanzaCollector collector=conn.createStanzaCollector(new StanzaIdFilter(ssp.getStanzaId()));
        Stanza response=null;
        try{
            conn.sendStanza(ssp);
        }catch(Exception e){
            e.printStackTrace();
            collector.cancel();
            Logger.w("UnBindIngPhoneActivity","encounter excp(fail) when  get sms code");
            return AppContext.get().getString( R.string.net_err_op_failed);
        }
        try{
            // nextResult gives null on timeout; casting null does not throw, so that case reaches
            // the null check below. A reply of another class makes the cast throw.
            response= collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            ssp=(SecurityPhoneStanza)response;
            collector.cancel();
        }catch(Exception e){
            e.printStackTrace();
            collector.cancel();
            //服务器返回错误IQ时类型转换失败
            if(e instanceof ClassCastException){
                IQ iq=(IQ)response;
                // For internal_server_error, the condition text is parsed as JSON and its
                // "description" is returned. For jid_malformed, the descriptive text is returned.
                // Any other condition gives null.
                if(iq.getError().getCondition()== XMPPError.Condition.internal_server_error){
                    String errorText=iq.getError().getConditionText();
                    Logger.w("UnBindIngPhoneActivity","get sms code error text:"+errorText);
                    JSONObject error=JSON.parseObject(errorText);
                    return error.getString("description");
                }else if(iq.getError().getCondition()== XMPPError.Condition.jid_malformed){
                    return iq.getError().getDescriptiveText();
                }else{
                    return null;
                }
            }else{
                Logger.w("UnBindIngPhoneActivity","encounter excp(fail) when get sms code result");
                return null;
            }
        }
        // Reached only after a clean cast; a null response here means the wait timed out.
        if(response==null){
            Logger.w("UnBindIngPhoneActivity","response is null when  get sms code");
            return null;
        }else{
            if(ssp.isSuccess()){
                reqId=ssp.getResult_reqId();
                return "success";
            }else{
                return null;
            }
        }
    }

    /**
     * Called from the countdown listeners; it posts message 2 to mHandler instead of touching
     * views itself.
     */
    final void onResendTimeout() {
        mHandler.sendMessage(mHandler.obtainMessage(2));
    }

    final void refreshTitleStyle(){
        View main_head = findViewById(R.id.main_head_unbinding_phone);
        // Any value other than "running_switch_on", null included, selects the non-secure colours,
        // since equals is called on the literal.
        if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
            main_head.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBackButton.setBackgroundResource(R.drawable.sec_title_selector);
        } else{
            main_head.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBackButton.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }

    /**
     * Packs the seconds left into arg1 of message 1; arg2 is always 0.
     */
    void updateCountdown(int secs){
        mHandler.sendMessage(mHandler.obtainMessage(1, secs, 0));
    }

    /**
     * Restores the white text, resend label, normal background and clickability.
     */
    final void enableResendButton() {
        resendButton.setTextColor(Color.WHITE);
        resendButton.setText(getResources().getString(R.string.resend_btn));
        resendButton.setBackgroundResource(R.drawable.btn_positive_selector);
        resendButton.setClickable(true);
    }

    /**
     * Created along with the activity, but registered only between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BindPhoneChangeReceiver(this);

    /**
     * Background handler for the unbind request. Like the code request, it blocks on the network
     * and then posts a SecurityPhoneResultEvent.
     */
    public void onEventAsync(SetSecurityPhoneRequestEvent event){
        String result = submitSecurityPhone(event.getSmsCode(),event.getReqId());
        if (result == null) {
            Logger.d("UnBindIngPhoneActivity","set failed ...");
        }else if(result.equals("success")){
            Logger.d("UnBindIngPhoneActivity", "set security phone success");
        }else{
            Logger.d("UnBindIngPhoneActivity","error happen :"+result);
        }
        EventBus.getDefault().post(new SecurityPhoneResultEvent(result));
    }

    /**
     * Uses the same request-and-reply steps as requestSmsCode, but carries the entered code and
     * reqId with the last flag false. An error reply's child element XML is run through
     * XmppErrors.parseErrorText and the JSON "description" is returned; any failure in that
     * parsing gives null. Success returns "success" and leaves reqId unchanged.
     */
    private String submitSecurityPhone(String code,String reqId){
        SecurityPhoneStanza ssp=new SecurityPhoneStanza(ContactManager.getInstance().getUserMe().getJID(), code,reqId,false);
        XMPPConnection conn=ConnectionManager.Companion.getInstance().getConnection();
        if(conn==null){
            Logger.w("UnBindIngPhoneActivity","connection is null set security phone failed");
            return null;
        }
        StanzaCollector collector=conn.createStanzaCollector(new StanzaIdFilter(ssp.getStanzaId()));
        Stanza response=null;
        try{
            conn.sendStanza(ssp);
        }catch(Exception e){
            e.printStackTrace();
            collector.cancel();
            Logger.w("UnBindIngPhoneActivity","encounter excp(fail) when  set security phone");
            return AppContext.get().getString( R.string.net_err_op_failed);
        }
        try{
            response= collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            ssp=(SecurityPhoneStanza)response;
            collector.cancel();
        }catch(Exception e){
            e.printStackTrace();
            collector.cancel();
            //服务器返回错误IQ时类型转换失败
            if(e instanceof ClassCastException){
                IQ iq=(IQ)response;
                try {
                    String errorxml=iq.getChildElementXML().toString();
                    errorxml=XmppErrors.parseErrorText(errorxml);
                    JSONObject errorjson=JSON.parseObject(errorxml);
                    return errorjson.getString("description");
                }catch (Exception ep){
                    ep.printStackTrace();
                    return null;
                }

            }else{
                Logger.w("UnBindIngPhoneActivity","encounter excp(fail) when set security phone result");
                return null;
            }
        }
        if(response==null){
            Logger.w("UnBindIngPhoneActivity","response is null when  set security phone");
            return null;
        }else{
            if(ssp.isSuccess()){
                return "success";
            }else{
                return null;
            }
        }
    }

    /**
     * Closes the dialog shown by ResendSmsClickListener. A null result gives a retry-later toast,
     * "success" gives a sent toast, and any other string is shown as the error.
     */
    public void onEventMainThread(SmsSendResultEvent event){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        if (event.getResult()==null){
            Toast.makeText(context, getString(R.string.server_excp_sms_send_fail_retry_later),Toast.LENGTH_SHORT).show();
        }else if ("success".equals(event.getResult())) {
            Toast.makeText(context, getString(R.string.sms_verification_code_send_success),Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, event.getResult(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The event classes are inner classes, so listeners create them as activity.new
     * SmsCodeRequestEvent() and so on.
     */
    public class SmsCodeRequestEvent{}

    public class SmsSendResultEvent{
        private String result;
        public SmsSendResultEvent(String res){
            result = res;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Holds the code and reqId as they were at click time, so a later resend that changes reqId
     * does not alter a request already posted.
     */
    public class SetSecurityPhoneRequestEvent{
        private String reqId;
        String smsCode;
        public SetSecurityPhoneRequestEvent(String smsCode,String reqId){
            this.smsCode = smsCode;
            this.reqId = reqId;
        }

        public String getReqId() {
            return reqId;
        }

        public String getSmsCode() {
            return smsCode;
        }
    }

    public class SecurityPhoneResultEvent{
        private String result;
        public SecurityPhoneResultEvent(String res){
            result = res;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Does nothing when the token is null, for example when the focused view is not attached to a
     * window.
     */
    void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
