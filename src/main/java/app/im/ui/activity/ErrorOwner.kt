/*
 * Sends a password check as an XMPP IQ and returns the server's parsed reply as an Observable.
 */
package app.im.ui.activity

import app.comm.Md5Util
import app.smack.ProtobufIQ
import com.asim.protobuf.Akeychat
import io.reactivex.Observable
import org.jivesoftware.smack.packet.IQ

/**
 * The password check of a screen that asks for the password before a change (phone, PIN): the
 * server answers with its result and, when it passed, a one-time token for the change.
 */
class ErrorOwner(val activity: BaseActivity) {
    /**
     * Nothing is sent until something subscribes, and the request runs on the subscribing thread;
     * the password goes as its MD5 text.
     */
    fun checkPassword(password: String): Observable<Akeychat.PasswordCheckResponse> = Observable.fromCallable {
        val request = Akeychat.PasswordCheckRequest.newBuilder().setPassword(Md5Util.MD5Encode(password)).build()
        Akeychat.PasswordCheckResponse.parseFrom(ProtobufIQ.request("passwordcheck", NAMESPACE, request, IQ.Type.get))
    }

    companion object {
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/passwordcheck"
    }
}
