/*
 * Renders a picture's progress as a bitmap by comparing, cell by cell, the colour index the
 * picture expects (the ColorMap) with the index the user has painted (the PaintMap). An unpainted
 * cell gets a faded hint of its expected colour, or nothing. A correctly painted cell gets its
 * full colour plus an optional tile shade. A wrongly painted cell is drawn red. The no-argument
 * create reads the tile type and background flag from SettingsManager and delegates to the
 * parameterised create, which does all the drawing.
 */
package ig.pixelpaint.android.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapBuilder;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.utility.ColorUtils;
import ig.pixelpaint.android.model.Picture;

public class BufferedPictureFactory {

    /**
     * Pixel edge of one cell in the no-argument create; a 32x24 map becomes a 320x240 bitmap.
     */
    private static final int DEFAULT_CELL_SIZE = 10;

    private final Context mContext;
    private final ColorMap mColorMap;
    private final PaintMap mPaintMap;
    private final SettingsManager mSettingsManager;

    public BufferedPictureFactory(Context context, Picture picture) {
        mContext = context;
        mColorMap = new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
        mPaintMap = new JSONStringPaintMapBuilder(picture.getPaintMapJson()).build();
        mSettingsManager = new SettingsManager(context);
    }

    public BufferedPictureFactory(Context context, ColorMap colorMap, PaintMap paintMap) {
        mContext = context;
        mColorMap = colorMap;
        mPaintMap = paintMap;
        mSettingsManager = new SettingsManager(context);
    }

    /**
     * Builds a bitmap using the stored preferences. TILE_TYPE_SOLID, or any value other than BRICK
     * and CROSS, leaves the shade drawable null, so no shade is drawn.
     */
    public Bitmap create() {
        BitmapDrawable tileShadeDrawable = null;
        if (mSettingsManager.getTileType() == SettingsManager.TILE_TYPE_BRICK) {
            tileShadeDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.canvas_activity_tile1);
        } else if (mSettingsManager.getTileType() == SettingsManager.TILE_TYPE_CROSS) {
            tileShadeDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.canvas_activity_tile2);
        }
        boolean isBgEnabled = mSettingsManager.isBackgroundEnabled();
        return create(DEFAULT_CELL_SIZE, tileShadeDrawable, isBgEnabled, Color.WHITE);
    }

    public Bitmap create(int cellSize, Drawable tileShadeDrawable, boolean isBgEnabled, int bgColor) {
        // The bitmap size is the map size times cellSize, so cellSize must be positive and the map
        // non-empty for createBitmap to succeed.
        Bitmap result = Bitmap.createBitmap(mColorMap.getWidth() * cellSize, mColorMap.getHeight() * cellSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(bgColor);
        // Fills the whole bitmap with bgColor first, so cells that draw nothing show this colour.
        canvas.drawRect(0, 0, mColorMap.getWidth() * cellSize, mColorMap.getHeight() * cellSize, paint);
        // Loop i walks rows (y) and j walks columns (x); both maps are queried as (x, y), that is
        // (j, i).
        for (int i = 0; i < mColorMap.getHeight(); ++i) {
            for (int j = 0; j < mPaintMap.getWidth(); ++j) {
                int expectedColor = mColorMap.getColorIndex(j, i);
                int factColor = mPaintMap.getColorIndex(j, i);
                Integer colorToDraw = null;
                boolean isFilled = false;
                // Unpainted cell: shown only as a faded expected colour when the background hint
                // is on, otherwise left as bgColor.
                if (factColor == PaintMap.NO_COLOR) {
                    if (isBgEnabled) {
                        colorToDraw = ColorUtils.alphaColor(mColorMap.getColor(expectedColor), 0.25f);
                    }
                } else if (factColor == expectedColor) {
                    colorToDraw = mColorMap.getColor(expectedColor);
                    isFilled = true;
                } else {
                    colorToDraw = Color.RED;
                }
                if (colorToDraw != null) {
                    paint.setColor(colorToDraw);
                    // Cell (j=3, i=2) with cellSize 10 covers x 30..40 and y 20..30.
                    canvas.drawRect(j * cellSize, i * cellSize, (j + 1) * cellSize, (i + 1) * cellSize, paint);
                }
                // The shade overlays only correctly filled cells, never hints or red mistakes; the
                // one drawable is re-bounded for each cell.
                if (tileShadeDrawable != null && isFilled) {
                    tileShadeDrawable.setBounds(j * cellSize, i * cellSize, (j + 1) * cellSize, (i + 1) * cellSize);
                    tileShadeDrawable.draw(canvas);
                }
            }
        }
        return result;
    }

}
