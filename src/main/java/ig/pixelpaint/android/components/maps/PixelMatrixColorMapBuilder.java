/*
 * Turns a matrix of integer pixel values, indexed [row][column], into a ColorMap. Each distinct
 * value gets a dense index in the order it first appears in a row-by-row scan, and the palette
 * array is then filled from those indices.
 */
package ig.pixelpaint.android.components.maps;

import java.util.HashMap;
import java.util.Map;

public class PixelMatrixColorMapBuilder implements ColorMapBuilder {

    private final int[][] mPixels;

    public PixelMatrixColorMapBuilder(int[][] pixels) {
        mPixels = pixels;
    }

    @Override
    public ColorMap build() {
        HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>();
        int lastColorIndex = -1;
        int height = mPixels.length;
        // An empty matrix gives a width of 0 instead of failing on mPixels[0]. Rows longer than
        // the first are cut to its length, and shorter ones throw.
        int width = mPixels.length > 0 ? mPixels[0].length : 0;
        int[][] map = new int[height][width];
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                int color = mPixels[i][j];
                if (!colorMap.containsKey(color)) {
                    // For example, pixels [[A,B],[B,A]] give indices [[0,1],[1,0]] and palette
                    // [A,B].
                    colorMap.put(color, ++lastColorIndex);
                }
                map[i][j] = colorMap.get(color);
            }
        }
        int[] colors = new int[colorMap.size()];
        for (Map.Entry<Integer, Integer> entry : colorMap.entrySet()) {
            colors[entry.getValue()] = entry.getKey();
        }

        return new ColorMap(map, colors);
    }

}
