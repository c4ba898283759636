package ig.pixelpaint.android.components.maps;

/**
 * Interfaz para cualquier construcción del mapeo de colores
 */
public interface ColorMapBuilder {
    /**
     * Builds a new ColorMap from a Bitmap, a pixel matrix, JSON or a rotation.
     */
    ColorMap build();
}
