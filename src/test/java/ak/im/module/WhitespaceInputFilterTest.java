/*
 * Checks that WhitespaceInputFilter strips whitespace only inside source[start,end). Range 1..6 of
 * " a b\tc\nd" is "a b\tc", which gives "abc". Range 1..2 holds just "a", so the filter returns
 * null and the input is accepted unchanged.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhitespaceInputFilterTest {
    @Test
    public void stripsEveryWhitespaceOfTheRangeOnly() {
        CharSequence out = new WhitespaceInputFilter().filter(" a b\tc\nd", 1, 6, new SpannableString(""), 0, 0);
        assertEquals("abc", out.toString());
        assertNull(new WhitespaceInputFilter().filter(" a b\tc\n", 1, 2, new SpannableString(""), 0, 0));
    }
}
