/*
 * Copies every pixel of a bitmap into a new two-dimensional array of packed ARGB ints, indexed row
 * first.
 */
package ig.pixelpaint.android.components.palette;

import android.graphics.Bitmap;

public class BitmapReader {
    private final Bitmap mBitmap;

    public BitmapReader(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public int[][] read() {
        // The outer array is indexed by y and the inner one by x, so result[y][x] holds
        // getPixel(x, y).
        int[][] result = new int[mBitmap.getHeight()][mBitmap.getWidth()];

        for (int y = 0; y < mBitmap.getHeight(); ++y) {
            for (int x = 0; x < mBitmap.getWidth(); ++x) {
                result[y][x] = mBitmap.getPixel(x, y);
            }
        }

        return result;
    }
}
