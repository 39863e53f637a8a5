package ak.im.module;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhitespaceInputFilterTest {
    @Test
    public void stripsEveryWhitespaceOfTheWholeSource() {
        CharSequence out = new WhitespaceInputFilter().filter(" a b\tc\n", 1, 3, new SpannableString(""), 0, 0);
        assertEquals("abc", out.toString());
    }
}
