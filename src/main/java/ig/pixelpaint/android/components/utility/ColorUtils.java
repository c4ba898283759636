/*
 * Color arithmetic on packed ARGB ints: a brightness test by RGB distance to white, alpha
 * replacement, and per-channel scaling up or down. Lighten and darken rebuild the color with
 * Color.rgb, so their results are always opaque.
 */
package ig.pixelpaint.android.components.utility;

import android.graphics.Color;

public class ColorUtils {


    /**
     * Measures the distance to white as a fraction of the black-to-white distance, which is about
     * 441.7. White gives 0 and black gives 1, so a percentage of 0.3 accepts colors within 30% of
     * that span from white.
     */
    public static boolean isLighterThan(int color, double percentage) {
        double fullRadius = colorDistance(Color.BLACK, Color.WHITE);
        double whiteRadius = colorDistance(color, Color.WHITE);
        double ratio = whiteRadius / fullRadius;
        return ratio <= percentage;
    }

    private static double colorDistance(int one, int another) {
        int r = Color.red(one) - Color.red(another);
        int g = Color.green(one) - Color.green(another);
        int b = Color.blue(one) - Color.blue(another);
        return Math.sqrt(r * r + g * g + b * b);
    }

    public static int alphaColor(int color, float percentage) {
        return Color.argb(
                (int)(255 * percentage),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        );
    }

    public static int lightenColor(int color, float percentage) {
        int lightRed = Math.round(Color.red(color) * (1 + percentage));
        int lightGreen = Math.round(Color.green(color) * (1 + percentage));
        int lightBlue = Math.round(Color.blue(color)  * (1 + percentage));
        // Each channel is scaled by 1 + percentage and capped at 255. Red 200 at 0.5 becomes 300,
        // then 255. A zero channel stays zero.
        lightRed = lightRed > 255 ? 255 : lightRed;
        lightGreen = lightGreen > 255 ? 255 : lightGreen;
        lightBlue = lightBlue > 255 ? 255 : lightBlue;
        return Color.rgb(lightRed, lightGreen, lightBlue);
    }

    public static int darkenColor(int color, float percentage) {
        int darkRed = Math.round(Color.red(color) * (1 - percentage));
        int darkGreen = Math.round(Color.green(color) * (1 - percentage));
        int darkBlue = Math.round(Color.blue(color) * (1 - percentage));
        darkRed = darkRed < 0 ? 0 : darkRed;
        darkGreen = darkGreen < 0 ? 0 : darkGreen;
        darkBlue = darkBlue < 0 ? 0 : darkBlue;
        return Color.rgb(darkRed, darkGreen, darkBlue);
    }
}
