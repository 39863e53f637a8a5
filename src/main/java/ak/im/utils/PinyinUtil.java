/*
 * Turns text into a lower-case Latin key for sorting, using one ICU transliterator made on first
 * use and shared by all callers under the class lock.
 */
package ak.im.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of names, for sorting: Han characters become their Latin spelling, the rest stays, all
 * lower case and without spaces.
 */
public final class PinyinUtil {
    private static Transliterator transliterator;

    private PinyinUtil() {
    }

    public static synchronized String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        try {
            if (transliterator == null) {
                // The chain spells Han in Latin with tone marks, strips the marks to ASCII, then
                // lowers the case, so "张三" becomes "zhang san" and, once spaces are removed,
                // "zhangsan". If creation throws, the field stays null and the next call tries
                // again; the fallback keeps any spaces.
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            }
            return transliterator.transliterate(text).replace(" ", "");
        } catch (RuntimeException e) {
            // no transliteration data on this device: keep the text as it is
            return text.toLowerCase();
        }
    }
}
