/*
 * Sets contentBlank when the text holds only characters at or below a space, and clears it
 * otherwise.
 */
package app.im.ui.activity

import android.text.TextUtils
import io.reactivex.functions.Consumer

internal class LaunchReviewBlankChecker(private val activity: LaunchReviewActivity) : Consumer<CharSequence> {

    override fun accept(t: CharSequence) {
        // 去除首尾空白字符后判断内容是否为空
        var text = t.toString()
        var st = 0
        var end = text.length - 1
        var mark = 0
        var index: Int = st
        while (index <= end) {
            // The scan first moves index forward past leading whitespace, then, with mark 1, moves
            // end backward. For example, "  ab " gives index 2, end 3 and "ab".
            val isWhiteSpace = text[if (mark == 0) index else end] <= ' '
            if (mark == 0) {
                if (isWhiteSpace) {
                    index++
                } else {
                    mark = 1
                }
            } else {
                if (isWhiteSpace) {
                    end -= 1
                } else {
                    break
                }
            }
        }
        // For all-whitespace input, index passes end, giving an empty string. Empty input skips
        // the loop and is also empty.
        text = text.subSequence(index, end + 1).toString()
        activity.contentBlank = TextUtils.isEmpty(text)
    }
}
