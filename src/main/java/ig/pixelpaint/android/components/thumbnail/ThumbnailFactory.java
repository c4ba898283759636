/*
 * Builds a list thumbnail that shows how far a picture has been painted. The constructor parses
 * the color map and paint map from the picture's JSON. createPictureBitmap draws one pixel per
 * cell at full size, and create scales that image into a 4:3 box half the display width wide,
 * centred with transparent margins.
 */
package ig.pixelpaint.android.components.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapBuilder;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.utility.AndroidUtils;
import ig.pixelpaint.android.components.utility.ColorUtils;
import ig.pixelpaint.android.model.Picture;

public class ThumbnailFactory {
    private final Context mContext;
    private final ColorMap mColorMap;
    private final PaintMap mPaintMap;

    public ThumbnailFactory(Context context, Picture picture) {
        mContext = context;
        mColorMap = new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
        mPaintMap = new JSONStringPaintMapBuilder(picture.getPaintMapJson()).build();
    }

    /**
     * Each cell is drawn as one point over a white background: unpainted cells show the expected
     * color faded with factor 0.25, correctly painted cells show it at full strength, and cells
     * painted with another index show red.
     */
    private Bitmap createPictureBitmap() {
        Bitmap result = Bitmap.createBitmap(mColorMap.getWidth(), mColorMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint p = new Paint();

        p.setColor(Color.WHITE);
        canvas.drawRect(0, 0, mColorMap.getWidth(), mColorMap.getHeight(), p);

        for (int y = 0; y < mColorMap.getHeight(); ++y) {
            // Rows are bounded by the color map but columns by the paint map, so both maps are
            // expected to share a width.
            for (int x = 0; x < mPaintMap.getWidth(); ++x) {
                int expectedColor = mColorMap.getColorIndex(x, y);
                int factColor = mPaintMap.getColorIndex(x, y);
                int colorToDraw;

                if (factColor == PaintMap.NO_COLOR) {
                    colorToDraw = ColorUtils.alphaColor(mColorMap.getColor(expectedColor), 0.25f);
                } else if (factColor == expectedColor) {
                    colorToDraw = mColorMap.getColor(expectedColor);
                } else {
                    colorToDraw = Color.RED;
                }

                p.setColor(colorToDraw);
                canvas.drawPoint(x, y, p);
            }
        }

        return result;
    }

    public Bitmap create() {
        Point displaySize = AndroidUtils.getDisplaySize(mContext);
        Bitmap actual = createPictureBitmap();
        int width = (displaySize.x / 2);
        // The box is 4:3: on a display 1080 pixels wide, width is 540 and height is 540 / 4 × 3 =
        // 405.
        int height = (int) ((displaySize.x / 2.0f) / 4 * 3);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint p = new Paint();

        p.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, width, height, p);

        int newHeight;
        int newWidth;
        int x;
        int y;

        // An image narrower than 4:3 is fitted to the box height and centred horizontally,
        // otherwise fitted to the width and centred vertically. For a 30×40 image in a 540×405
        // box, newWidth is 30 × 405 / 40 = 303 after integer division and x is (540 − 303) / 2 =
        // 118.
        if (actual.getWidth() / (float) actual.getHeight() < 1.33f) {
            newHeight = height;
            newWidth = actual.getWidth() * newHeight / actual.getHeight();
            x = (width - newWidth) / 2;
            y = 0;
        } else {
            newWidth = width;
            newHeight = actual.getHeight() * newWidth / actual.getWidth();
            x = 0;
            y = (height - newHeight) / 2;
        }

        canvas.drawBitmap(actual, new Rect(0, 0, actual.getWidth(), actual.getHeight()), new Rect(x, y, x + newWidth, y + newHeight), null);

        return result;
    }
}
