package ig.pixelpaint.android.components.maps;

/**
 * Mapeo de colores e índices
 */
public class ColorMap {
    /**
     * Stored rows first, as mMap[y][x]; each value is an index into mColors.
     */
    private final int[][] mMap;
    private final int[] mColors;

    ColorMap(int[][] map, int[] colors) {
        mMap = map;
        mColors = colors;
    }

    /**
     * Obtiene el índice de color para una celda
     *
     * @param x Columna
     * @param y Fila
     * @return indice de color
     */
    public int getColorIndex(int x, int y) {
        return mMap[y][x];
    }

    public int getWidth() {
        // Reads row 0, so there must be at least one row; all rows share one width.
        return mMap[0].length;
    }

    public int getHeight() {
        return mMap.length;
    }

    public int getColor(int index) {
        return mColors[index];
    }

    public int getColorCount() {
        return mColors.length;
    }
}
