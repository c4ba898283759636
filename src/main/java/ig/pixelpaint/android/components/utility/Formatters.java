/*
 * Formats a count of seconds as an HH:MM:SS timer string.
 */
package ig.pixelpaint.android.components.utility;

import java.util.Locale;

public class Formatters {

    /**
     * HH:MM:SS, each part zero-padded: 165 gives "00:02:45".
     */
    public static String createTimerString(int seconds) {
        // Hours are not wrapped at a day: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
