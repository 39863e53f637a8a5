/*
 * Validates the typed phone number and starts a sign-up or password-reset request for it. Spaces
 * are removed, and the number is rejected when empty or, for a Chinese country code, when not 11
 * characters; otherwise it is joined with the country code. Server discovery runs first and its
 * result is flat-mapped into the request for the current mode, on an IO thread, with results on
 * the main thread.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.ServerConfig
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ChatUtils
import app.ui.view.ClearEditText
import android.view.View
import android.widget.Button
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneSubmitClickListener(val activity:InputPhoneActivity) :View.OnClickListener{
    override fun onClick(v: View?) {
        // Clears any earlier error before validating again.
        activity.showError("")
        val phoneInput=activity.findViewById<ClearEditText>(R.id.accountInput)
        var phone = phoneInput.text.toString()
        // Example: "138 0013 8000" becomes "13800138000", 11 characters, which passes the China
        // length check.
        phone = phone.trim().replace(" ", "")
        if (phone.isEmpty()){
            activity.showError(R.string.phone_should_not_be_null)
            return
        }
        val countryCode=AppConfigManager.getInstance().countryCode
        if (ChatUtils.isChina(countryCode)){
            if (phone.length != 11) {
                activity.showError(R.string.illegal_phone_number)
                return
            }
        }
        val wholePhone= ChatUtils.getWholePhone(countryCode, phone)
            val nextButton=activity.findViewById<Button>(R.id.nextStep)
            // Disabled before the request so repeated taps cannot start a second one;
            // InputPhoneErrorHandler turns it back on when a reset request fails.
            nextButton.isEnabled=false
            if (activity.isSignUpMode()){
                AppConfigManager.getInstance().startDiscover(ServerConfig.getDiscoverUrl(), true, true)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .flatMap(PhoneRequestIdMapper(wholePhone)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(InputPhoneSignUpConsumer(this,wholePhone), InputPhoneErrorConsumer(this))
            }else if (activity.isResetPwdMode()){
                AppConfigManager.getInstance().startDiscover(ServerConfig.getDiscoverUrl(), true, true)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .flatMap(ResetPwdRequestMapper(wholePhone)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(InputPhoneResetPwdConsumer(this), InputPhoneErrorHandler(this))
            }
    }
}
