/*
 * Client side of group sign-in over XMPP: signing in, reading one member's sign-in record,
 * fetching a ranking, and resetting a room's sign-in data. The constructor registers Smack IQ
 * providers for the mucsignin element under each namespace, so replies parse into the same classes
 * as their requests. baseIQRequest then accepts a reply only if its stanza id and class match the
 * request. Every network method blocks for up to Smack's reply timeout, which is why
 * handleResetSignData runs the reset on the io scheduler.
 */
package ak.im.sdk.manager;

import ak.im.R;
import ak.im.module.RankedSignInfo;
import app.im.ui.activity.BaseActivity;
import ak.im.utils.Logger;
import app.smack.GetSignRecordInfoIQ;
import app.smack.GroupSignRankingIQ;
import app.smack.ResetSignIQ;
import app.smack.SignIQ;
import app.smack.XmppErrors;
import ak.view.AKeyDialog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 签到接口
 */

public class SignManager {
    /**
     * resetSignInfoToServer returns these exact objects and handleResetSignData tests them with
     * ==, so they are told apart from server description strings by identity.
     */
    public static String SUCCESS = "success";
    public static String FAILED = "failed";
    public static int SIGN_ERROR_CODE = 20500;

    /**
     * 单例
     */
    static class SingletonHolder {
        /**
         * The holder idiom creates the instance, and so registers the providers, on the first
         * getInstance call; class initialization runs this only once, even if several threads call
         * it at the same time.
         */
        static final SignManager instance = new SignManager();
    }

    public static SignManager getInstance() {
        return SingletonHolder.instance;
    }

    private SignManager() {
        // the replies' parsers, so that each reply comes back as its request's class
        ProviderManager.addIQProvider("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set", new SignIQ.Provider());
        ProviderManager.addIQProvider("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record", new GetSignRecordInfoIQ.Provider());
        ProviderManager.addIQProvider("mucsignin", GroupSignRankingIQ.NAMESPACE, new GroupSignRankingIQ.Provider());
        ProviderManager.addIQProvider("mucsignin", ResetSignIQ.NAMESPACE, new ResetSignIQ.Provider());
    }

    /**
     * 发送基本的IQ请求
     */
    public Object baseIQRequest(IQ iq) {
        // Sends iq and waits up to Smack's default reply timeout for a reply with the same stanza
        // id. Returns null if sending fails, on timeout, if waiting throws, or if the reply is not
        // of iq's class (an error reply). Callers cast the result to their own IQ type.
        StanzaCollector mCollector = null;
        Object result = null;
        IQ mResult = null;
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        // The collector is registered before the stanza is sent, so a fast reply cannot arrive
        // unseen. Each return path cancels it so it does not stay registered on the connection.
        mCollector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            mCollector.cancel();
            e.printStackTrace();
            Logger.w("SignManager", "encounter excp(fail) when reset group sign .");
            return result;
        }
        try {
            mResult = mCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if (iq.getClass().isInstance(mResult))
                result = mResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCollector.cancel();
        return result;
    }

    /**
     * 返回实际应该显示的群签到数据
     */
    public List<RankedSignInfo> getGroupSignInfoFromServer(String mucRoomName, Akeychat.RankingType type) {
        // Returns null when there is no reply, an error reply or an empty ranking list. Ranks are
        // 1-based in server order, so the third entry gets rank 3.
        GroupSignRankingIQ siq = new GroupSignRankingIQ(mucRoomName, type);
        // The cast cannot fail, because baseIQRequest returns either a reply of the request's own
        // class or null.
        GroupSignRankingIQ signResult = (GroupSignRankingIQ) baseIQRequest(siq);
        if (null == signResult) {
            return null;
        }
        List<RankedSignInfo> mSignInfoList = new ArrayList<>();
        Akeychat.MucSignInRankingResult mResult = signResult.getmResult();
        mResult.getResult();
        if (mResult.getUserRankingListCount() == 0)
            return null;
        List<Akeychat.UserMucSignInInfo> mOrgInfoList = mResult.getUserRankingListList();
        for (int i = 0; i < mOrgInfoList.size(); i++) {
            RankedSignInfo info = new RankedSignInfo(mOrgInfoList.get(i), i + 1);
            mSignInfoList.add(info);
        }
        return mSignInfoList;
    }

    /**
     * Null when no reply arrives or the server answers with an error.
     */
    public Akeychat.MucSignInRecordResponse getSingleSignDataFromServer(String mucRoomName, String member) {
        GetSignRecordInfoIQ iq = new GetSignRecordInfoIQ(mucRoomName, member);
        GetSignRecordInfoIQ resultIQ = (GetSignRecordInfoIQ) baseIQRequest(iq);
        if (null == resultIQ) {
            return null;
        }
        return resultIQ.getMResponse();
    }

    /**
     * Shows a confirm dialog. Confirming runs the reset on the server off the main thread and
     * toasts the outcome. A result other than SUCCESS or FAILED is the server's description and is
     * shown as is.
     */
    public void handleResetSignData(BaseActivity activity, String infoTip, String roomName) {

        AKeyDialog dialog = new AKeyDialog(activity);
        // The confirm handler starts the reset and dismisses the dialog at once. The toast comes
        // later, on the main thread, once the server answers or the wait times out.
        dialog.setTip(infoTip).setPositiveButton(activity.getString(R.string.confirm), view -> {
                    //提交服务器信息
                    Observable.fromCallable(() -> resetSignInfoToServer(roomName))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // Only the constant objects from resetSignInfoToServer match here,
                                // so a server description that happens to read "success" is still
                                // shown as plain text.
                                if (result == SUCCESS) {
                                    result = activity.getString(R.string.reset_sign_success);
                                    resetGroupSignData();
                                } else if (result == FAILED)
                                    result = activity.getString(R.string.reset_sign_failed);
                                activity.getIBaseActivity().showToast(result);
                            });
                    dialog.dismiss();
                }
        ).setNegativeButton(activity.getString(R.string.cancel), view -> dialog.dismiss())
                .setCanceledOnTouchOutside(true).show();
    }

    /**
     * Returns SUCCESS when the server's return code is 0, and the server's description for any
     * other code. For an error reply it returns the description field of the error's JSON text, or
     * the raw error text if that text is not JSON. It returns FAILED when sending fails, when no
     * reply arrives, or when the error carries no usable text.
     */
    public String resetSignInfoToServer(String mucRoomName) {
        ResetSignIQ iq = new ResetSignIQ(mucRoomName);
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        // baseIQRequest would turn an error reply into null, so the collector is handled here to
        // keep that reply for the error parsing below.
        StanzaCollector mCollector = conn.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            conn.sendStanza(iq);
        } catch (Exception e) {
            mCollector.cancel();
            e.printStackTrace();
            Logger.w("SignManager", "encounter excp(fail) when reset group sign .");
            return FAILED;
        }
        IQ mResult = null;
        try {
            mResult = mCollector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // The collector is cancelled before parsing, so an exception thrown while parsing does
            // not leave it registered.
            mCollector.cancel();
            // A timeout leaves mResult null, and the chained call on the next line throws
            // NullPointerException. An error reply is a different IQ class, so this cast throws
            // ClassCastException. The catch block tells these two cases apart.
            ResetSignIQ resultIQ = (ResetSignIQ) mResult;
            Akeychat.OpBaseResult baseResult = resultIQ.getmUpdateResult().getResult();
            if (baseResult.getReturnCode() == 0)
                return SUCCESS;
            return baseResult.getDescription();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("SignManager", "encounter excp(fail) when parse reset sign info result");
            //异常的情况下，判断服务器返回的是不是错误的描述信息
            //如果服务器返回的是错误的描述内容---
            String errString = null;
            XMPPError error = null;
            if (mResult != null) {
                error = mResult.getError();
            }
            // Only a reply of the wrong class is read as a server error; a timeout or a malformed
            // result falls through to FAILED.
            if (e instanceof ClassCastException) {
                if (error == null)
                    Logger.w("SignManager", "unknown error happened-reset-sign");
                else {
                    try {
                        // The error text is expected to hold JSON, and its description field
                        // becomes the result; for example, text {"description":"x"} yields "x".
                        errString = XmppErrors.parseErrorText(mResult.getChildElementXML().toString());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(errString)) {
                        try {
                            JSONObject errObj = JSON.parseObject(errString);
                            if (null != errObj)
                                return errObj.getString("description");
                        } catch (Exception eee) {
                            eee.printStackTrace();
                            // Error text that is not JSON is returned, and so shown to the user,
                            // as it is.
                            return errString;
                        }
                    }
                }
            }
            return FAILED;
        }
    }

    /**
     * Null when no reply arrives or the server answers with an error.
     */
    public Akeychat.MucSignInResponse signIn(String roomName, boolean enableFace) {
        SignIQ iq = new SignIQ(roomName, enableFace);
        SignIQ siq = (SignIQ) baseIQRequest(iq);
        if (null == siq) {
            return null;
        }
        return siq.getMResponse();
    }

    /**
     * 重置群的签到数据
     */
    public void resetGroupSignData() {
    }
}
