/*
 * Tests PasscodeActivity, whose digit labels are not fixed to their keys: keypad reads the labels
 * of num0 to num9, and press finds each wanted digit's key by label before clicking it. The tests
 * check the refusal of a short passcode, the result returned on success, and, with
 * open_passcode=open, the confirm step through DoublePasscodeActivity, where a mismatch shows an
 * error and reshuffles the keys.
 */
package app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.im.R;
import ak.im.StartCommand;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    /** The labels of the keys num0..num9, in that order. */
    private static List<String> keypad(Activity passcode) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Key ids are looked up by name, so index i of the list holds the label of key num i.
            labels.add(((TextView) passcode.findViewById(passcode.getResources().getIdentifier("num" + i, "id", passcode.getPackageName()))).getText().toString());
        }
        return labels;
    }

    /** Presses the keys that show these digits. */
    private void press(Activity passcode, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // indexOf maps a digit to its key: if key num3 shows "5", pressing "5" clicks num3.
            app.step("click num" + keypad(passcode).indexOf(String.valueOf(c)));
        }
    }

    @Test
    public void aPasscodeShorterThanFourDigitsIsRefused() throws Exception {
        app.launch();
        Activity passcode = app.step("start app.ui.activity.settings.PasscodeActivity");
        press(passcode, "123");
        app.step("click confirm");
        assertEquals(passcode.getString(R.string.passcode_too_short), ShadowToast.getTextOfLatestToast());
        // A refused passcode keeps the screen on top and not finishing.
        assertTrue(app.top() == passcode && !passcode.isFinishing());
    }

    @Test
    public void theEnteredPasscodeIsReturned() throws Exception {
        app.launch();
        Activity passcode = app.step("start app.ui.activity.settings.PasscodeActivity");
        press(passcode, "5279");
        app.step("click confirm");
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        // The passcode comes back as the "passcode" extra.
        assertEquals("5279", shadowOf(passcode).getResultIntent().getStringExtra("passcode"));
    }

    @Test
    public void aMismatchInConfirmModeShowsTheErrorAndShufflesTheKeys() throws Exception {
        app.launch();
        Activity passcode = app.step("start app.ui.activity.settings.PasscodeActivity open_passcode=open");
        List<String> before = keypad(passcode);
        press(passcode, "1234");
        // In confirm mode the first passcode leads to DoublePasscodeActivity to enter it again.
        assertTrue(app.step("click confirm") instanceof DoublePasscodeActivity);
        app.step("type passcode_again 9999");
        // A different second entry returns to the first screen.
        assertEquals(passcode, app.step("click confirm"));
        TextView error = passcode.findViewById(R.id.text_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(passcode.getString(R.string.please_input_passcode_error), error.getText().toString());
        // The error clears the typed passcode.
        assertEquals("", ((TextView) passcode.findViewById(R.id.edittext1)).getText().toString());
        // After the error the keys show a new order of digits.
        assertNotEquals(before, keypad(passcode));
    }
}
