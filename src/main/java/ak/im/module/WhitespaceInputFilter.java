package ak.im.module;

import android.text.InputFilter;
import android.text.Spanned;

public class WhitespaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Removes every whitespace match from the whole source, e.g. "a b\n" becomes "ab".
        String filtered = source.toString().replaceAll("\\s", "");
        return filtered;
    }

}
