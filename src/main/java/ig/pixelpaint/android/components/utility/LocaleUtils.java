/*
 * Classifies the default locale's language as Russian or not; every other language counts as
 * English.
 */
package ig.pixelpaint.android.components.utility;

import java.util.Locale;

public class LocaleUtils {


    public static boolean isRuLocale() {
        String langCode = Locale.getDefault().getLanguage().toUpperCase();
        return "RU".equals(langCode);
    }

    public static boolean isEnLocale() {
        return !isRuLocale();
    }

}
