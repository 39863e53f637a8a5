/*
 * Built from the JVM's default Locale. Language zh with country CN gives zh-CN, and a locale
 * without a country gives just the language, such as zh.
 */
package app.comm;

import java.util.Locale;

/**
 * The language the app shows, as language-COUNTRY (e.g. "zh-CN", "en-US").
 */
public final class LanguageUtil {
    private LanguageUtil() {
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
