/*
 * Holds a zoom level and canvas X and Y integers on top of AbstractEntity, each with a plain
 * getter and setter and no range checks.
 */
package ig.pixelpaint.android.model;

import ig.pixelpaint.android.persistence.AbstractEntity;

public class PictureState extends AbstractEntity {

    private int mZoomLevel;
    private int mCanvasX;
    private int mCanvasY;

    public void setZoomLevel(int zoomLevel) { mZoomLevel = zoomLevel; }
    public int getZoomLevel() { return mZoomLevel; }

    public void setCanvasX(int canvasX) { mCanvasX = canvasX; }
    public int getCanvasX() { return mCanvasX; }

    public void setCanvasY(int canvasY) { mCanvasY = canvasY; }
    public int getCanvasY() { return mCanvasY; }

}
