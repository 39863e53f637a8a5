package app.im.ui.activity

import ak.im.utils.Logger
import ak.im.utils.ChatUtils
import app.smack.DetectResult
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class AKeyEnvironmentMapper(private val activity: AKeyLauncherActivity) : Function<String, Observable<DetectResult>> {

    /**
     * The input string is ignored. A null detect result is logged and becomes Observable.empty instead of
     * Observable.just.
     */
    override fun apply(s: String): Observable<DetectResult> {
        val detectResult = ChatUtils.getEnvironmentDetectResult(activity.applicationContext)
        return if (detectResult == null) {
            Logger.w(AKeyLauncherActivity.TAG, "nothing detected")
            Observable.empty<DetectResult>()
        } else Observable.just(detectResult)
    }

}
