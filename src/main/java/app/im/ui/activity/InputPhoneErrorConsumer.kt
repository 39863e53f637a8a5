/*
 * Passes each phone-submit error to the owning activity's handleError. A null throwable throws
 * instead.
 */
package app.im.ui.activity

import io.reactivex.functions.Consumer

/**
 * 通用错误处理器
 * 委托给 Activity 统一处理错误
 */
internal class InputPhoneErrorConsumer(private val owner: PhoneSubmitClickListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        owner.activity.handleError(throwable!!)
    }
}
