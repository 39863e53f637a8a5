/*
 * Uses edit_text_dialog, which must hold the CommonDialog ids plus common_dialog_input;
 * getInputText reads whatever is typed at call time.
 */
package app.ui.view;

import ak.im.R;

import android.content.Context;
import android.widget.EditText;

/** A CommonDialog that asks for a text. */
public class EditTextDialog extends CommonDialog {
    public EditTextDialog(Context context, String title, String message) {
        super(context, R.layout.edit_text_dialog, title, message);
    }

    public String getInputText() {
        return ((EditText) findViewById(R.id.common_dialog_input)).getText().toString();
    }
}
