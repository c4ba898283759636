/*
 * Turns a bitmap into a ColorMap by scanning pixels row by row and giving each distinct color a
 * dense index in the order it first appears. The palette array is then built from those indices,
 * so palette slot k holds the color behind index k.
 */
package ig.pixelpaint.android.components.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Crea el mapeo de colores a partir de un Bitmap
 */
public class BitmapColorMapBuilder implements ColorMapBuilder {

    private final Bitmap mBitmap;

    public BitmapColorMapBuilder(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public ColorMap build() {
        HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>();
        int lastColorIndex = -1;
        int[][] map = new int[mBitmap.getHeight()][mBitmap.getWidth()];
        for (int i = 0; i < mBitmap.getHeight(); ++i) {
            for (int j = 0; j < mBitmap.getWidth(); ++j) {
                // getPixel takes (x, y), so j is the column and i is the row, which matches the
                // map[row][column] layout that ColorMap expects.
                int color = mBitmap.getPixel(j, i);
                if (!colorMap.containsKey(color)) {
                    colorMap.put(color, ++lastColorIndex);
                }
                map[i][j] = colorMap.get(color);
            }
        }
        int[] colors = new int[colorMap.size()];
        for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
            // Indices run from 0 to size-1 with no gaps, so each palette slot is filled exactly
            // once whatever order the map's entries come in.
            colors[entry.getValue()] = entry.getKey();
        }

        return new ColorMap(map, colors);
    }
}
