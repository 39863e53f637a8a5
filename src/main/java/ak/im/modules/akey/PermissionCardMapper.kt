/*
 * Turns each permission result into a card stream. A denied permission goes to
 * PermissionDeniedEmitter and a granted one goes to SafetyCardEmitter. Both are given this mapper,
 * so they can read its context and safetyCard.
 */
package ak.im.modules.akey

import android.content.Context
import com.jallanex.security.SafetyCard
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 权限申请结果处理器
 */
class PermissionCardMapper internal constructor(internal val context: Context,
                                                internal val safetyCard: SafetyCard?) : Function<Permission, Observable<String>> {

    override fun apply(permission: Permission): Observable<String> {
        return if (!permission.granted) {
            Observable.create(PermissionDeniedEmitter(this))
        } else Observable.create(SafetyCardEmitter(this))
    }

}
