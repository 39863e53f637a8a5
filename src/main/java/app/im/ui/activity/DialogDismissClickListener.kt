/*
 * Click handler for an AKeyDialog button that closes that same dialog.
 */
package app.im.ui.activity

import ak.view.AKeyDialog
import android.view.View

/**
 * Dismisses the given dialog and nothing else.
 */
class DialogDismissClickListener(private val dialog: AKeyDialog) :View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
