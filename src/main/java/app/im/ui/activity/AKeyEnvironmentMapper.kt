package app.im.ui.activity

import ak.im.utils.Logger
import ak.im.utils.ChatUtils
import app.smack.DetectResult
import io.reactivex.Observable as A
import io.reactivex.functions.Function

internal class AKeyEnvironmentMapper(private val activity: AKeyLauncherActivity) : Function<String, A<DetectResult>> {

    /**
     * The input string is ignored. A null detect result is logged and becomes A.empty instead of
     * A.just.
     */
    override fun apply(s: String): A<DetectResult> {
        val detectResult = ChatUtils.getEnvironmentDetectResult(activity.applicationContext)
        return if (detectResult == null) {
            Logger.w(AKeyLauncherActivity.TAG, "nothing detected")
            A.empty<DetectResult>()
        } else A.just(detectResult)
    }

}
