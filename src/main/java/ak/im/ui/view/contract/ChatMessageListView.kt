/*
 * Contract for a chat message list; addData and refreshData take a nullable message list and
 * return one.
 */
package ak.im.ui.view.contract

import ak.im.module.ChatMessage
import app.im.ui.activity.IBaseActivity

interface ChatMessageListView {

    fun getIBaseActivity(): IBaseActivity

    fun addData(list: List<ChatMessage>?): List<ChatMessage>?

    fun refreshData(list: List<ChatMessage>?): List<ChatMessage>?

    fun deleteMessage(message: ChatMessage)

    fun notifyDataChanged()

}
