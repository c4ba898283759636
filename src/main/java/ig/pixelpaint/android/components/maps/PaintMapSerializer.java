/*
 * Contract for objects that turn the PaintMap they hold into a serialized value.
 */
package ig.pixelpaint.android.components.maps;

public interface PaintMapSerializer {
    Object serialize();
}
