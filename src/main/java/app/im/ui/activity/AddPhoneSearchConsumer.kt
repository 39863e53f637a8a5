/*
 * Handles a successful phone search by closing the progress dialog. An empty list shows a
 * nothing-found alert, and a non-empty list is displayed and refreshed.
 */
package app.im.ui.activity

import ak.im.R
import ak.im.module.User
import io.reactivex.functions.Consumer

/**
 * 查询结果处理器
 * 显示搜索结果列表
 */
internal class AddPhoneSearchConsumer(val activity: AddPhoneActivity) : Consumer<List<User>> {
    override fun accept(users: List<User>?) {
        // 关闭加载提示
        activity.iBaseActivity.dismissPGDialog()
        // 检查结果是否为空
        if (users!!.size == 0) {
            // 显示未找到结果提示
            activity.iBaseActivity.showAlertDialog(activity.getString(R.string.searched_nothing), AlertDismissClickListener(this))
        } else {
            // 设置未添加数量并显示用户列表
            activity.addContactAdapter?.setUnAddCount(activity.mUnAddCount)
            // The unadded count is set on the adapter before this call. That step is skipped when
            // addContactAdapter is null.
            activity.showUsers(users)
            activity.refresh()
        }
    }
}
