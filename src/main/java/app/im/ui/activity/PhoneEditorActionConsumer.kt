package app.im.ui.activity

import a.e.a.b.H
import ak.im.IdRes
import android.view.inputmethod.EditorInfo
import android.widget.Button
import io.reactivex.functions.Consumer

class PhoneEditorActionConsumer(private val activity:InputPhoneActivity) : Consumer<H> {
    override fun accept(t: H) {
        // The keyboard's Next action submits as if the next button were tapped. Other actions are
        // ignored.
        if(t.actionId()==EditorInfo.IME_ACTION_NEXT){
            activity.findViewById<Button>(IdRes.nextStep).performClick()
        }
    }
}
