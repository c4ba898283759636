/*
 * Holds painting progress as a grid of color indices, with NO_COLOR marking unpainted cells. A
 * grid is either created blank at a given size or copied from a parsed grid. Accessors read and
 * write it by (column, row).
 */
package ig.pixelpaint.android.components.maps;

/**
 * Mapeo de pintura sobre el mapeo de colores:
 * -1: no hay relleno
 * >=0: indice de color a rellenar
 */
public class PaintMap {
    public static final int NO_COLOR = -1;

    private final int mWidth;
    private final int mHeight;
    private final int[][] mMap;

    /**
     * Every cell starts as NO_COLOR, because a new int array would otherwise hold 0, which is a
     * valid color index.
     */
    PaintMap(int width, int height) {
        mWidth = width;
        mHeight = height;
        mMap = new int[height][width];
        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {
                mMap[i][j] = NO_COLOR;
            }
        }
    }

    /**
     * Width comes from the first row, so the grid needs at least one row. The values are copied,
     * so later changes to the given array do not reach this map.
     */
    PaintMap(int[][] map) {
        mWidth = map[0].length;
        mHeight = map.length;
        mMap = new int[mHeight][mWidth];
        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {
                mMap[i][j] = map[i][j];
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * x is the column and y is the row. No range check is made, so a position outside the grid
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setColorIndex(int x, int y, int colorIndex) {
        mMap[y][x] = colorIndex;
    }

    public int getColorIndex(int x, int y) {
        return mMap[y][x];
    }
}
