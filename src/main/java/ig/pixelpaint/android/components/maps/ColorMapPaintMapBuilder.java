package ig.pixelpaint.android.components.maps;

/**
 * Crea el mapa de pintura a partir de las dimensiones del mapeo de colores
 */
public class ColorMapPaintMapBuilder implements PaintMapBuilder {

    private final ColorMap mColorMap;

    public ColorMapPaintMapBuilder(ColorMap colorMap) {
        mColorMap = colorMap;
    }

    @Override
    public PaintMap build() {
        // Only the size is taken; every cell starts as PaintMap.NO_COLOR.
        return new PaintMap(mColorMap.getWidth(), mColorMap.getHeight());
    }
}
