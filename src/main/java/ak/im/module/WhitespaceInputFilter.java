package ak.im.module;

import android.text.InputFilter;
import android.text.Spanned;

public class WhitespaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Removes every whitespace match from the source's start-to-end range, e.g. "a b\n" becomes
        // "ab"; a range without whitespace is kept as it is (null), with its spans.
        String filtered = source.subSequence(start, end).toString().replaceAll("\\s", "");
        return filtered.length() == end - start ? null : filtered;
    }

}
