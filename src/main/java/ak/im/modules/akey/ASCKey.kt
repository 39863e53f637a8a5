/*
 * Builds the safety card key stream and reads the user's binding ID. getSafetyCardDelay creates a
 * SafetyCard only in the "wxt" flavor, waits 500 ms, applies TimerMapper on the main thread and
 * then SafetyCardLoader on an io thread. checkSafetyCard chains SafetyCardCheck onto that result.
 * requestSafetyCard asks for READ_PHONE_STATE only in the "wxt" flavor. The binding ID has the
 * form "prefix_value", and isBindingASCKey and getAscKeyValue each split out one part of it.
 */
package ak.im.modules.akey

import ak.im.AppContext
import ak.im.build.config.FlavorHelper
import ak.im.module.AKey
import ak.im.sdk.manager.ContactManager
import ak.im.utils.ChatUtils
import android.Manifest
import androidx.annotation.UiThread
import com.jallanex.security.SafetyCard
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * <h1>获取安全卡秘钥值</h1>
 */
class ASCKey private constructor() : AKey() {

    /**
     * Set only by getSafetyCardDelay in the "wxt" flavor, and left unchanged if the SafetyCard
     * constructor throws.
     */
    internal var safetyCard: SafetyCard? = null

    // 绑定ID格式为 "前缀_值"，返回下划线之后的部分
    internal fun getAscKeyValue(): String {
        val myId: String = ContactManager.getInstance().userMe.bindingID
        return if (myId.contains("_"))
            // For example, "akey.sc_123" gives "123"; an ID without an underscore gives an empty
            // string.
            myId.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        else
            ""
    }

    internal fun requestSafetyCard(rxPermissions: RxPermissions, card: SafetyCard?): Observable<String> {
        val context = AppContext.get()
        // Outside the "wxt" flavor no permission is requested, and NoPermissionEmitter supplies
        // the whole result.
        return if (!FlavorHelper.isFlavor("wxt")) {
            Observable.create(NoPermissionEmitter(context))
        } else rxPermissions
                .requestEach(Manifest.permission.READ_PHONE_STATE)
                .flatMap(PermissionCardMapper(context, card))
    }

    fun checkSafetyCard(): Observable<Boolean> {
        return getSafetyCardDelay()
                .flatMap(SafetyCardCheck(this))
    }

    //在UI线程中调用该方法
    @UiThread
    fun getSafetyCardDelay(): Observable<String> {
        //延迟500毫秒再去调用安全卡接口
        if (FlavorHelper.isFlavor("wxt")) {
            try {
                safetyCard = SafetyCard(AppContext.get())
            } catch (e: Exception) {
                ChatUtils.logException(e)
            }

        }
        // The two observeOn calls set the thread for each step: TimerMapper runs on the main
        // thread and SafetyCardLoader runs on io.
        return Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(TimerMapper)
                .observeOn(Schedulers.io())
                .flatMap(SafetyCardLoader(this))
    }

    companion object {

        val TAG = "ASCKey"

        fun newInstance(): ASCKey = ASCKey()

        fun isBindingASCKey(): Boolean {
            val bindingID = ContactManager.getInstance().userMe.bindingID
            val bindings: String = if (bindingID != null && bindingID.contains("_"))
                // For example, "akey.sc_123" gives the prefix "akey.sc", so the method returns
                // true; a null ID or one without an underscore gives false.
                bindingID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            else
                ""
            return "akey.sc" == bindings
        }
    }
}
