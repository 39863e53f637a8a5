/*
 * A map step for the sign-up stream that passes a result with returnCode 0 through unchanged. For
 * any other code it throws AKStrException carrying the result's description, which routes the
 * stream to its error handler.
 */
package app.im.ui.activity

import ak.im.module.SignResult
import ak.im.module.AKStrException
import io.reactivex.functions.Function

/**
 * A refused sign-up becomes an error with the server's description.
 */
object SignUpMapper {
    @JvmField
    val mapper = Function<SignResult, SignResult> { result ->
        if (result.returnCode != 0) {
            throw AKStrException(result.description)
        }
        result
    }
}
