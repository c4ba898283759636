/*
 * Decodes an image file from a path and returns its pixels as packed ARGB ints in a [row][column]
 * array, the same layout BitmapReader produces.
 */
package ig.pixelpaint.android.components.palette;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFileReader {

    private final String file;

    public ImageFileReader(String file) {
        this.file = file;
    }

    public int[][] read() {
        int[][] result;

        // decodeFile returns null when the file is missing or cannot be decoded, so such input
        // ends in a NullPointerException on the next line rather than in a result.
        Bitmap bitmap = BitmapFactory.decodeFile(file);

        result = new int[bitmap.getHeight()][bitmap.getWidth()];

        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                result[y][x] = bitmap.getPixel(x, y);
            }
        }

        return result;
    }
}
