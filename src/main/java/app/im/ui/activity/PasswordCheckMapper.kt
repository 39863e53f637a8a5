/*
 * Checks a password check reply inside the stream. It closes the progress dialog, throws the
 * server description as an Exception for a nonzero return code so the error path handles it, and
 * otherwise passes the reply on.
 */
package app.im.ui.activity

import ak.im.utils.Logger
import com.asim.protobuf.Akeychat
import io.reactivex.functions.Function

class PasswordCheckMapper(private val activity:ResetPinActivity): Function<Akeychat.PasswordCheckResponse, Akeychat.PasswordCheckResponse> {
    @Throws(Exception::class)
    override fun apply(t: Akeychat.PasswordCheckResponse): Akeychat.PasswordCheckResponse {
        // Logs the current thread because this mapper touches a dialog, which needs the main
        // thread.
        Logger.w(ResetPinActivity::class.java.name,"should be main thread:"+Thread.currentThread().name)
        activity.iBaseActivity.dismissPGDialog()
        val result:Akeychat.OpBaseResult=t.result
        if (result.returnCode!=0){
            throw Exception(result.description)
        }
        return t
    }

}
