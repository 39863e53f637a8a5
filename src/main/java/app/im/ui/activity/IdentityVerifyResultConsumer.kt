/*
 * Handles the password check reply after identity verification. A return code of 0 opens
 * ChangePhoneActivity with the reply's operation token under "token_key" and closes this screen;
 * any other code shows the server's description as an error hint.
 */
package app.im.ui.activity

import android.content.Intent
import com.asim.protobuf.Akeychat
import io.reactivex.functions.Consumer

class IdentityVerifyResultConsumer(private val activity: IdentityVerifyActivity) :Consumer<Akeychat.PasswordCheckResponse>{
    override fun accept(t: Akeychat.PasswordCheckResponse) {
        activity.iBaseActivity.dismissPGDialog()
        val result= t.result
        if (result.returnCode==0){
            val intent= Intent(activity, ChangePhoneActivity::class.java)
            intent.putExtra("token_key",t.opToken)
            activity.startActivity(intent)
            activity.finish()
        }else {
            activity.setErrorHint(result.description)
        }
    }

}
