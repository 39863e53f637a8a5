/*
 * Drives the login screen: it takes the key and password from the view or from saved config,
 * records them, and sends a user-name query whose result LoginQueryObserver handles.
 * handleLoginResult maps each DetectResult code to a toast, dialog, activity start or retry. It
 * then uses a bit mask to decide whether to hide the animation and show and re-enable the form.
 * Some codes call startLogin("normal_auto_login"), which re-enters the whole flow with saved
 * values. Login category 1 uses a phone number as the key, both when reading and when saving.
 */
package app.presenter.impl;

import ak.application.AKApplication;
import app.comm.Md5Util;
import ak.event.AutoLoginEvent;
import ak.im.R;
import ak.im.base.config.LoginDefaults;
import ak.im.modules.mimotalk.MimoTalkHelper;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.ContactManager;
import app.im.ui.activity.IBaseActivity;
import app.im.ui.activity.UserConflictActivity;
import ak.im.ui.view.contract.ManualLoginView;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtils;
import ak.im.utils.Logger;
import ak.im.utils.ResourceUtils;
import ak.interfaces.LoginPresenter;
import ak.network.UserApi;
import app.smack.DetectResult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ManualLoginPresenterImpl extends BaseLoginPresenter implements LoginPresenter {
    private final String tag = "IManualLoginPresenterImpl";
    /**
     * Starts from the LoginDefaults value and changes only through selectLoginCategory.
     */
    private int loginCategory = LoginDefaults.getDefaultLoginCategory();

    ManualLoginView view;
    IBaseActivity activity;
    /**
     * Set by startLogin before the query is sent; it is null until the first call.
     */
    private String loginType;

    public ManualLoginPresenterImpl(ManualLoginView view, IBaseActivity activity) {
        super(view);
        this.activity = activity;
        this.view = view;
    }

    /*********检查界面输入手机号是否为空*********/
    @Override
    public boolean checkCellPhone() {
        return !TextUtils.isEmpty(view.getLoginKey());
    }

    /*********检查界面输入密码是否为空*********/
    @Override
    public boolean checkData() {
        return !TextUtils.isEmpty(view.getPassword());
    }

    @Override
    public int getLoginCategory() {
        return loginCategory;
    }

    @Override
    public String getLoginKey() {
        // Category 1 derives the phone from the saved username through ResourceUtils; any other
        // category returns the saved login key.
        if (getLoginCategory() == 1) {
            return ResourceUtils.getCellphoneByName(AppConfigManager.getInstance().getUsername());
        } else {
            return AppConfigManager.getInstance().getLoginKey();
        }
    }

    @Override
    public String getLoginType() {
        return loginType;
    }

    /**
     * Three independent bits; allFlags (0X111) sets all of them. Code 913, for example, uses 0x100
     * | 0x1 = 0x101, which hides the animation and enables the form without calling
     * displayLoginView.
     */
    private final int hideAnimationFlag = 0x100;
    private final int displayViewFlag = 0x10;
    private final int enableViewFlag = 0x1;
    private final int allFlags = 0X111;

    @Override
    public boolean handleLoginResult(DetectResult detectResult) {
        boolean hadHandled = false;
        int code = detectResult.code;
        String des = detectResult.description;
        Logger.i(tag, "handle login event:" + code + ",des:" + des);
        // Branches that leave this at 0 (502, 914, 925, 18, 19, 20, 814 to 816) do not touch the
        // animation or the form. hadHandled is set on every branch, so the method always returns
        // true.
        int callFlags = 0;
        // Code 401 shows a toast only when des is non-empty; there is no fallback text.
        if (401 == code) {
            hadHandled = true;
            Logger.i(tag, "check error code for :" + des);
            if (!TextUtils.isEmpty(des)) {
                view.showToast(des);
            }
            callFlags = allFlags;
        } else if (403 == code) {//account lock
            hadHandled = true;
            if (!TextUtils.isEmpty(des)) {
                view.showLoginResultDialog(des, code);
            } else {
                view.showLoginResultDialog(activity.getString(R.string.account_lock), code);
            }
            callFlags = allFlags;
        } else if (12 == code) {
            hadHandled = true;
            if (!TextUtils.isEmpty(des)) {
                view.showUpgradeHintDialog(des);
            } else {
                view.showUpgradeHintDialog(activity.getString(R.string.app_too_old));
            }
            callFlags = allFlags;
        } else if (902 == code) {
            hadHandled = true;
            view.showLoginResultDialog(des, code);
            callFlags = allFlags;
        } else if (900 == code) {
            hadHandled = true;
            view.showLoginResultDialog(des, code);
            callFlags = allFlags;
        } else if (903 == code) {
            hadHandled = true;
            view.showLoginResultDialog(des, code);
            callFlags = allFlags;
        } else if (483 == code) {
            hadHandled = true;
            view.showLoginResultDialog(des, code);
            callFlags = allFlags;
        } else if (905 == code) {
            hadHandled = true;
            view.showLoginResultDialog(des, code);
            callFlags = allFlags;
        } else if (904 == code) {
            hadHandled = true;
            String ds;
            //处理tip
            if (TextUtils.isEmpty(des)) {
                ds = ResourceUtils.getStrByResId(R.string.deleted_user);
            } else {
                ds = des;
            }
            view.showLoginResultDialog(ds, code);
            callFlags = allFlags;
        } else if (901 == code) {
            // Code 901 opens UserConflictActivity with the reason and description. The NEW_TASK |
            // SINGLE_TOP flags reuse an instance already at the top of the stack.
            Intent intent = new Intent();
            intent.setClass(activity.getContext(), UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description", des);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.getActivity().startActivity(intent);
            hadHandled = true;
            callFlags = allFlags;
        } else if (441 == code) { //错误的密码
            hadHandled = true;
            if (!TextUtils.isEmpty(des)) {
                view.showToast(des);
            }
            // Besides the toast, the password field is emptied so the next attempt needs a fresh
            // entry.
            view.clearPwd();
            callFlags = allFlags;
        } else if (502 == code) {
            hadHandled = true;
            view.showToast(des);
            // Codes 502 and 914 show the toast and restart as an auto login, which reads saved
            // credentials instead of the input fields. callFlags stays 0.
            startLogin("normal_auto_login");
        } else if (914 == code) {
            hadHandled = true;
            view.showToast(des);
            startLogin("normal_auto_login");
        } else if (-1 == code) {
            hadHandled = true;
            // Code -1 shows des without an empty check.
            view.showToast(des);
            callFlags = allFlags;
        } else if (911 == code) {//服务器不可用
            hadHandled = true;
            Logger.i(tag, "discover server unavailable");
            if (!TextUtils.isEmpty(des)) {
                view.showToast(des);
            } else {
                view.showToast(ResourceUtils.getStrByResId(R.string.bad_network_environment));
            }
            callFlags = allFlags;
        } else if (913 == code) {//当前网络不可用
            hadHandled = true;
            // Network errors refresh the view but skip displayLoginView, as the reduced mask
            // shows.
            view.refreshViewWhenNetError();
            callFlags = hideAnimationFlag | enableViewFlag;
        } else if (13 == code) {//密码为空
            hadHandled = true;
            Logger.i(tag, "empty password");
            //1.删除当前保存的密码
            AppConfigManager.getInstance().clearPwdInSharedPref();
            callFlags = allFlags;
        } else if (301 == code) {
            hadHandled = true;
            view.showToast(des);
            callFlags = allFlags;
        } else if (405 == code) {//普通错误码,显示toast
            hadHandled = true;
            view.showToast(des);
            callFlags = allFlags;
        } else if (18 == code) { //需要绑定设备
            hadHandled = true;
            view.showBindDialog(activity.getString(R.string.dialog_bind_tips));
        } else if (19 == code) {//need trust
            hadHandled = true;
            // Codes 19 and 20 open the same dialog and differ only in the boolean passed, false
            // for 19 and true for 20.
            view.showVerifyDialog(activity.getString(R.string.dialog_trust_dev_tips), false);
        } else if (20 == code) {//更改信任
            hadHandled = true;
            view.showVerifyDialog(activity.getString(R.string.dialog_trust_dev_tips), true);
        } else if (925 == code) {
            hadHandled = true;
            startLogin("normal_auto_login");
        } else if (814 == code
                || 815 == code
                || 816 == code) {
            hadHandled = true;
            //弹出对话框
            view.showLoginResultDialog(des, code);
        } else {
            // Fallback for any other code: an empty des or a naming error gives a toast, even an
            // empty one; otherwise a dialog shows des together with the code.
            if (TextUtils.isEmpty(des) || DetectResult.isNamingError(code)) {
                hadHandled = true;
                view.showToast(des);
            } else {//not fit for above error, then will show dialog
                hadHandled = true;
                view.showLoginResultDialog(des, code);
            }
            callFlags = allFlags;
        }
        // The mask is applied in a fixed order: hide the animation, then display, then enable.
        if ((callFlags & hideAnimationFlag) == hideAnimationFlag) {
            view.hideLoginAnimation();
        }
        if ((callFlags & displayViewFlag) == displayViewFlag) {
            view.displayLoginView();
        }
        if ((callFlags & enableViewFlag) == enableViewFlag) {
            view.enableLoginView();
        }
        return hadHandled;
    }

    @Override
    public void selectLoginCategory(int loginCategory) {
        this.loginCategory = loginCategory;
        view.selectLoginCategory(this.loginCategory);
    }

    @SuppressLint("CheckResult")
    @Override
    public void startLogin(String loginType) {
        // Without a chosen enterprise the login stops with a toast, and loginType keeps its
        // previous value.
        if (AppConfigManager.getInstance().getmEnterpriseCfg().getCurrentEnterpriseInfo() == null) {
            String tip = ResourceUtils.getStrByResId(R.string.pls_choose_a_server);
            activity.showToast(tip);
            return;
        }
        // Stored first, so getLoginType and handleLoginResult retries see this attempt's type.
        this.loginType = loginType;
        int currentLoginCategory = getLoginCategory();//current login category
        boolean isAutoLogin = AutoLoginEvent.isAutoLogin(loginType);
        String loginKey;
        String password;
        // Starts as "akeyid" and becomes "phone" for category 1 in both the manual and the auto
        // branch.
        String keyType = "akeyid";
        //determine password
        if ("manual_login".equals(loginType)) {
            //1.get from edit text
            loginKey = view.getLoginKey();
            // The raw password goes on to queryUserName, while config receives its MD5 hash and a
            // public-key encrypted copy. Category 1 also saves the phone first.
            password = view.getPassword();
            //2.store
            if (currentLoginCategory == 1) {
                //save cellphone first
                AppConfigManager.getInstance().savePhone(loginKey);
                keyType = "phone";
            }
            AppConfigManager.getInstance().setLoginCategory(currentLoginCategory);
            AppConfigManager.getInstance().setLoginKey(loginKey);
            AppConfigManager.getInstance().setPassword(Md5Util.MD5Encode(password));
            AppConfigManager.getInstance().setEncryptedPassword(AKeyManager.getInstance().
                    encryptPasswordByPublicKey(password));
        } else if ("AnyOffice".equals(loginType)) {//AnyOffice login
            // AnyOffice takes both values from the intent data held in config and saves nothing
            // here; handleQueryResult stores the password later.
            loginKey = AppConfigManager.getInstance().getmUserNameFromIntent();
            password = AppConfigManager.getInstance().getmPasswordFromIntent();
        } else {//auto login
            // Every other type, including "normal_auto_login", reads the saved phone or key and
            // the stored password.
            if (currentLoginCategory == 1) {
                loginKey = AppConfigManager.getInstance().getPhone();
                keyType = "phone";
            } else {
                loginKey = AppConfigManager.getInstance().getLoginKey();
            }
            password = AppConfigManager.getInstance().getPassword();
        }
        // The view switches into its login state before any network work starts.
        view.refreshViewWhenStartLogin(isAutoLogin);
        AutoLoginEvent event = new AutoLoginEvent(loginType);
        Logger.i(tag, "check current data:" + loginKey + ",type:" + keyType);
        // Failures while scheduling the log upload are printed and swallowed, so login continues.
        try {
            scheduleLogUpload(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When MimoTalkHelper reports that it is not connected, the AutoLoginEvent is posted on
        // the event bus and no user-name query is sent.
        if (MimoTalkHelper.isMimoTalkNotConnected()) {
            EventBusUtils.sendEvent(event);
            Logger.i(tag, "mimoTalk login");
        } else {
            //check login information
            ContactManager.queryUserName(loginKey, password, keyType, loginType)
                    .map(new UserNameResultMapper(loginType))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoginQueryObserver(this, event));
        }
    }
    @SuppressLint("CheckResult")
    final void scheduleLogUpload(boolean sendNow) throws Exception{
        // After 15 seconds the "auto" log is uploaded, but only if the app still has not logged
        // in. With sendNow the timer is disposed and the upload runs at once; startLogin passes
        // false.
        Disposable disposable = Observable.timer(15, TimeUnit.SECONDS).subscribe(aLong -> {
            if (!AKApplication.isAppHadLogin()){
                FileUtils.uploadLogFile("auto");
            }
        });
        if (sendNow){
            disposable.dispose();
            FileUtils.uploadLogFile("auto");
        }

    }

    // stores the queried user name and, for AnyOffice logins, the password taken from the intent
    static UserApi.AccountResult handleQueryResult(String loginType, UserApi.AccountResult result) throws Exception {
        // The username is stored only for result code 0 without skipSave.
        if (result.code == 0 && !result.skipSave) {
            AppConfigManager.getInstance().setUsername(result.username);
            AppConfigManager.getInstance().saveLoginKeyAndCategory();
        }
        // The AnyOffice password is hashed, encrypted and saved whatever result.code is.
        if ("AnyOffice".equals(loginType)) {
            String password = AppConfigManager.getInstance().getmPasswordFromIntent();
            String md5Password = Md5Util.MD5Encode(password);
            String encryptedPassword = AKeyManager.getInstance().encryptPasswordByPublicKey(password);
            AppConfigManager.getInstance().savePassword(md5Password, encryptedPassword);
        }
        return result;
    }
}
