/*
 * Contract for anything that produces a PaintMap, such as a ColorMap's size or JSON.
 */
package ig.pixelpaint.android.components.maps;

public interface PaintMapBuilder {
    PaintMap build();
}
