/*
 * Builds a new ColorMap whose index grid is the source grid turned clockwise by 90, 180 or 270
 * degrees, chosen by the angle passed in. build dispatches on the angle to one of three
 * grid-filling methods. Each method copies the palette unchanged, so every cell keeps its color
 * index and only its position moves.
 */
package ig.pixelpaint.android.components.maps;

/**
 * Crear un nuevo mapeo de colores a partir del original rotando el mapeo
 */
public class ColorMapRotator implements ColorMapBuilder {
    public static final int ANGLE_90_CW = 1;
    public static final int ANGLE_180_CW = 2;
    public static final int ANGLE_270_CW = 3;

    private final ColorMap mSource;
    private final int mAngle;

    public ColorMapRotator(ColorMap source, int angle) {
        mSource = source;
        mAngle = angle;
    }

    @Override
    public ColorMap build() {
        ColorMap map;
        if (mAngle == ANGLE_90_CW) {
            map = build90cw();
        } else if (mAngle == ANGLE_180_CW) {
            map = build180cw();
        } else if (mAngle == ANGLE_270_CW) {
            map = build270cw();
        } else {
            // Any value other than the three constants, including 0, is rejected with an unchecked
            // exception.
            throw new RuntimeException("Invalid angle");
        }
        return map;
    }

    /**
     * Fills a fresh array with the palette, so the rotated map does not share the source's color
     * array.
     */
    private int[] copyColors() {
        int[] result = new int[mSource.getColorCount()];
        for (int i = 0; i < mSource.getColorCount(); ++i) {
            result[i] = mSource.getColor(i);
        }
        return result;
    }

    private ColorMap build90cw() {
        // Width and height swap, so the result has width rows and height columns. Source cell
        // (column j, row i) goes to row j, column height-1-i. In a source 3 wide and 2 high, cell
        // (0,0) lands at row 0, column 1, the new top-right corner.
        int[][] map = new int[mSource.getWidth()][mSource.getHeight()];
        for (int i = 0; i < mSource.getHeight(); ++i) {
            for (int j = 0; j < mSource.getWidth(); ++j) {
                map[j][mSource.getHeight() - i - 1] = mSource.getColorIndex(j, i);
            }
        }
        return new ColorMap(map, copyColors());
    }

    private ColorMap build180cw() {
        int[][] map = new int[mSource.getHeight()][mSource.getWidth()];
        for (int i = 0; i < mSource.getHeight(); ++i) {
            for (int j = 0; j < mSource.getWidth(); ++j) {
                // Both coordinates are mirrored and the size stays the same, so the top-left
                // source cell becomes the bottom-right one.
                map[mSource.getHeight() - i - 1][mSource.getWidth() - j - 1] = mSource.getColorIndex(j, i);
            }
        }
        return new ColorMap(map, copyColors());
    }

    private ColorMap build270cw() {
        int[][] map = new int[mSource.getWidth()][mSource.getHeight()];
        for (int i = 0; i < mSource.getHeight(); ++i) {
            for (int j = 0; j < mSource.getWidth(); ++j) {
                // Source cell (j, i) goes to row width-1-j, column i. In a source 3 wide, the
                // first column (j=0) becomes the bottom row 2, which is a quarter turn
                // counter-clockwise, the same as 270 degrees clockwise.
                map[mSource.getWidth() - j - 1][i] = mSource.getColorIndex(j, i);
            }
        }
        return new ColorMap(map, copyColors());
    }

}
