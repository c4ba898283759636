/*
 * Draws a picture held in a ColorMap as a grid of square cells, each mZoom pixels wide, and turns
 * touches into either panning or cell taps sent to an OnCellClickListener. Position is kept as a
 * scroll (zoomed picture pixels pushed past the left or top edge) and an offset (a margin that
 * centres a picture smaller than the view), and all drawing and hit tests place cell x at offset
 * minus scroll plus zoom times x. onDraw fills the view, then draws either a cached bitmap of the
 * whole picture or each visible cell, then labels and the temporary-move sign. Touches go to
 * panning while the view is movable or in temporary-move mode, and otherwise to tap and drag
 * handling, where a press that does not cross into another cell before the timeout switches to
 * panning until the finger lifts. Only a zoom change drops the cached bitmap, so the next draw
 * rebuilds it.
 */
package ig.pixelpaint.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.BufferedPictureFactory;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.utility.ColorUtils;
import ig.pixelpaint.android.components.utility.GraphicUtils;

public class PixelCanvas extends View {

    // delay in milliseconds before a held touch switches to temporary move mode
    private final int TEMPORARY_MOVE_TIMEOUT = 600;
    /**
     * When null, onDraw paints only the view background, and picture sizes count as zero in scroll
     * and offset sums.
     */
    private ColorMap mColorMap = null;
    private PaintMap mPaintMap;

    /**
     * Whole picture rendered at the current zoom; the flag below records that a build was tried,
     * so a null cache with the flag set means cells are drawn one by one rather than retried every
     * frame.
     */
    private Bitmap mCanvasCache;
    private boolean mCanvasCacheCreated;

    /**
     * Pixels of the zoomed picture scrolled past the left and top edges; dragging keeps each
     * between zero and picture size minus view size.
     */
    private int mScrollX = 0, mScrollY = 0;
    /**
     * Margins that centre the picture on an axis where it fits in the view, zero once it overflows
     * that axis.
     */
    private int mOffsetX = 0, mOffsetY = 0;
    /**
     * Cell edge length in pixels, used both to place cells and to turn touch points back into cell
     * indices.
     */
    private int mZoom = 1;

    private boolean mLabelsVisible = false;
    private boolean mBackgroundMapVisible = false;

    /**
     * mMovable is the permanent pan mode; the two touch-down flags mark an active pan gesture and
     * an active drawing gesture, so move events outside their gesture are ignored.
     */
    private boolean mMovable = false;
    private boolean mMovingTouchDown = false;
    private boolean mDrawingTouchDown = false;

    /**
     * Finger position and scroll at the start of a pan; each move recomputes scroll from these
     * instead of adding deltas, so rounding cannot build up.
     */
    private float mStartX, mStartY;
    private int mOriginalScrollX, mOriginalScrollY;

    private Rect mBounds = new Rect();

    private Paint mBgPaint, mCellPaint, mCellBorderPaint, mBorderPaint, mTextPaint;
    private Paint mTemporaryMovableBgPaint, mTemporaryMovableBorderPaint;
    private Bitmap mTemporaryMovableArrowsBitmap;
    private Drawable mInactiveBackgroundDrawable;
    private Drawable mActiveBackgroundDrawable;
    private Drawable mTileShadeDrawable;

    private OnCellClickListener mCellClickListener = null;

    /**
     * Cell under the last down or drag step, reset to -1 when a drawing gesture ends.
     */
    private int mLastCellClickX = -1, mLastCellClickY = -1;

    /**
     * Set by the delayed long-press runnable and cleared on the next ACTION_UP handled by
     * processMovable.
     */
    private boolean mTemporaryMovable;
    private boolean mTemporaryMoveEnabled;
    /**
     * Becomes true once a drag reaches another cell; it stops the single tap on lift and blocks
     * the pending switch to temporary pan.
     */
    private boolean mDrawingStarted = false;

    /**
     * Bumped on each down that schedules the timeout; the runnable compares its captured value
     * with it, so a runnable left over from an earlier press cannot act on a later gesture.
     */
    private int mDrawingCounter = 0;

    public PixelCanvas(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mBgPaint = createBgPaint();
        mCellPaint = createCellPaint();
        mCellBorderPaint = createCellBorderPaint();
        mBorderPaint = createBorderPaint();
        mTextPaint = createTextPaint();

        mTemporaryMovableBgPaint = createTemporaryMovableBgPaint();
        mTemporaryMovableBorderPaint = createTemporaryMovableBorderPaint();
        mTemporaryMovableArrowsBitmap = createTemporaryMovableBitmap();
    }

    private Paint createBgPaint()
    {
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    private Paint createCellPaint()
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    private Paint createCellBorderPaint()
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(100, 100, 100, 100));

        return paint;
    }

    private Paint createBorderPaint()
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(100, 100, 100, 100));

        return paint;
    }


    private Paint createTextPaint()
    {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        return paint;
    }

    private Paint createTemporaryMovableBgPaint()
    {
        int primaryColor = getResources().getColor(R.color.colorPrimary);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Primary colour at alpha 100 of 255, so the picture stays visible through the sign's
        // disc.
        paint.setColor(Color.argb(100, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)));
        paint.setAntiAlias(true);

        return paint;
    }

    private Paint createTemporaryMovableBorderPaint()
    {
        int primaryColor = getResources().getColor(R.color.colorPrimary);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.argb(150, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)));
        paint.setAntiAlias(true);

        return paint;
    }

    private Bitmap createTemporaryMovableBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.temporary_move);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds always start at the view's own origin and span its new size; recalculating
        // afterwards re-centres or clamps the scroll for that size.
        mBounds.left = 0;
        mBounds.top = 0;
        mBounds.right = w;
        mBounds.bottom = h;

        recalculatePictureOffsets();
    }

    public void setMovable(boolean movable)
    {
        mMovable = movable;
    }

    public boolean isMovable()
    {
        return mMovable;
    }

    public void setTemporaryMoveEnabled(boolean temporaryMoveEnabled)
    {
        mTemporaryMoveEnabled = temporaryMoveEnabled;
    }

    public boolean isTemporaryMoveEnabled()
    {
        return mTemporaryMoveEnabled;
    }

    public void setColorMap(ColorMap colorMap)
    {
        mColorMap = colorMap;
    }

    public ColorMap getColorMap()
    {
        return mColorMap;
    }

    public void setPaintMap(PaintMap paintMap)
    {
        mPaintMap = paintMap;
    }

    public PaintMap getPaintMap()
    {
        return mPaintMap;
    }

    public void setZoom(int zoom)
    {
        // Only a real change discards the cache; recycle frees its pixels at once instead of
        // waiting for the bitmap to be collected.
        if (zoom != mZoom) {

            if (mCanvasCache != null) {
                mCanvasCache.recycle();
                mCanvasCache = null;
            }

            mCanvasCacheCreated = false;
        }

        // Ratio used to keep the same cell at the left and top edges: going from zoom 4 to 8 gives
        // 2.0, so scroll 100 (cell 25) becomes 200, still cell 25.
        float deltaZoom = (float) zoom / mZoom;

        mZoom = zoom;

        recalculatePictureOffsets(deltaZoom);
    }

    private void recalculatePictureOffsets() {
        recalculatePictureOffsets(1.0f);
    }

    private void recalculatePictureOffsets(float zoomChangeDelta)
    {
        // Picture size in screen pixels, zero with no color map, so an empty view counts as
        // fitting and gets centred.
        int width = mColorMap != null ? mZoom * mColorMap.getWidth() : 0;
        int height = mColorMap != null ? mZoom * mColorMap.getHeight() : 0;

        // recalculating scroll and offset
        if (width > mBounds.width()) {

            // The clamp compares the unscaled scroll with the new limit, and only a scroll within
            // it is scaled by the zoom ratio.
            if (mScrollX > (width - mBounds.width())) {

                mScrollX = (width - mBounds.width());

            } else {

                // Compound assignment truncates the float product back to int.
                mScrollX *= zoomChangeDelta;
                mOffsetX = 0;
            }
        } else {

            mScrollX = 0;
            // A fitting axis drops its scroll and centres: 30 cells at zoom 10 are 300 px in a 500
            // px view, giving offset 100.
            mOffsetX = (mBounds.width() - width) / 2;
        }

        if (height > mBounds.height()) {

            if (mScrollY > (height - mBounds.height())) {
                mScrollY = (height - mBounds.height());
            } else {
                mScrollY *= zoomChangeDelta;
                mOffsetY = 0;
            }
        } else {
            mScrollY = 0;
            mOffsetY = (mBounds.height() - height) / 2;
        }
    }

    public int getZoom()
    {
        return mZoom;
    }

    public int getCanvasScrollX()
    {
        return mScrollX;
    }

    public void setCanvasScrollX(int scrollX)
    {
        mScrollX = scrollX;
    }

    public int getCanvasScrollY()
    {
        return mScrollY;
    }

    public void setCanvasScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    public void setLabelsVisible(boolean labelsVisible)
    {
        mLabelsVisible = labelsVisible;
    }

    public boolean isLabelsVisible()
    {
        return mLabelsVisible;
    }

    public void setBackgroundMapVisible(boolean backgroundMapVisible)
    {
        mBackgroundMapVisible = backgroundMapVisible;
    }

    public boolean isBackgroundMapVisible()
    {
        return mBackgroundMapVisible;
    }

    public void setCanvasActiveBackgroundDrawable(Drawable drawable)
    {
        mActiveBackgroundDrawable = drawable;
    }

    public Drawable getCanvasActiveBackgroundDrawable()
    {
        return mActiveBackgroundDrawable;
    }

    public void setCanvasInactiveBackgroundDrawable(Drawable drawable)
    {
        mInactiveBackgroundDrawable = drawable;
    }

    public Drawable getCanvasInactiveBackgroundDrawable()
    {
        return mInactiveBackgroundDrawable;
    }

    public interface OnCellClickListener
    {
        void onCellClick(int x, int y);
    }

    public void setOnCellClickListener(OnCellClickListener listener)
    {
        mCellClickListener = listener;
    }

    public void setTileShadeDrawable(Drawable tileShadeDrawable)
    {
        mTileShadeDrawable = tileShadeDrawable;
    }

    public Drawable getTileShadeDrawable()
    {
        return mTileShadeDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mMovable || mTemporaryMovable) {
            processMovable(event.getAction(), event.getX(), event.getY());
        } else {
            processCellClick(event.getAction(), event.getX(), event.getY());
        }

        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private void processMovable(int action, float x, float y) {

        // Down records the anchor for later moves, whether it came from a real touch or from the
        // long-press runnable.
        if (action == MotionEvent.ACTION_DOWN) {

            mMovingTouchDown = true;

            mStartX = x;
            mStartY = y;

            mOriginalScrollX = mScrollX;
            mOriginalScrollY = mScrollY;

        } else if (action == MotionEvent.ACTION_MOVE) {

            if (mMovingTouchDown) {

                int width = mColorMap != null ? mColorMap.getWidth() : 0;
                int height = mColorMap != null ? mColorMap.getHeight() : 0;

                if (mZoom * width > mBounds.width()) {

                    // Scroll moves against the finger so the picture follows it: original scroll
                    // 200, start x 100, current x 150 gives 150.
                    mScrollX = (int)(mOriginalScrollX - (x - mStartX));

                    if (mScrollX < 0) {
                        mScrollX = 0;
                    } else if (mScrollX > mZoom * width - mBounds.width()) {
                        mScrollX = mZoom * width - mBounds.width();
                    }

                } else {
                    // An axis that fits in the view never scrolls, so a drag there keeps it pinned
                    // at zero.
                    mScrollX = 0;
                }

                if (mZoom * height > mBounds.height()) {

                    mScrollY = (int)(mOriginalScrollY - (y - mStartY));

                    if (mScrollY < 0) {
                        mScrollY = 0;
                    } else if (mScrollY > mZoom * height - mBounds.height()) {
                        mScrollY = mZoom * height - mBounds.height();
                    }

                } else {
                    mScrollY = 0;
                }

                invalidate();
            }

        } else if (action == MotionEvent.ACTION_UP) {

            // Leaving temporary mode needs a redraw to remove the centred sign; permanent mode
            // stays until setMovable changes it.
            if (mTemporaryMovable) {

                mTemporaryMovable = false;

                invalidate();
            }

            mMovingTouchDown = false;
        }
    }


    private void processCellClick(int action, float x, float y)
    {
        // Moves count only inside a drawing gesture; ups are let through, and the branches below
        // ignore an up outside one.
        if (action == MotionEvent.ACTION_DOWN
                || (action == MotionEvent.ACTION_MOVE && mDrawingTouchDown)
                || action == MotionEvent.ACTION_UP) {

            // Cells are drawn from offset minus scroll, so the offset of a centred picture is
            // taken off the touch point first.
            float mx = x - mOffsetX;
            float my = y - mOffsetY;

            // Touch point plus scroll, divided by cell size, floored: offset 0, scroll 40, x 25,
            // zoom 10 gives cell 6.
            int cx = (int)Math.floor((mScrollX + mx) / mZoom);
            int cy = (int)Math.floor((mScrollY + my) / mZoom);

            // Down only records the cell; nothing is reported until the finger lifts or drags into
            // another cell.
            if (action == MotionEvent.ACTION_DOWN && ! mDrawingTouchDown) {

                mDrawingTouchDown = true;

                mDrawingStarted = false;

                mLastCellClickX = cx;
                mLastCellClickY = cy;

                if (isTemporaryMoveEnabled()) {

                    final int drawingCounter = ++mDrawingCounter;

                    // The runnable holds the down position, so a switch to panning anchors the pan
                    // where the finger first touched.
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Switches only if the press is still held, no drag has reached
                            // another cell, and no newer press has started since this one was
                            // scheduled.
                            if (! mDrawingStarted && mDrawingTouchDown && drawingCounter ==  mDrawingCounter) {

                                mDrawingTouchDown = false;
                                mDrawingStarted = false;
                                mTemporaryMovable = true;

                                processMovable(MotionEvent.ACTION_DOWN, x, y);

                                invalidate();
                            }
                        }

                    }, TEMPORARY_MOVE_TIMEOUT);
                }

            } else if (action == MotionEvent.ACTION_MOVE && mDrawingTouchDown) {

                processTouchDrawingMany(x, y, cx, cy);

            } else if (action == MotionEvent.ACTION_UP && mDrawingTouchDown) {

                // A gesture that never reached another cell counts as one tap on the cell under
                // the lift point, which may differ from the down cell if the finger moved within
                // margins.
                if (! mDrawingStarted) {
                    processTouchDrawingSingle(cx, cy);
                }

                mDrawingTouchDown = false;
                mDrawingStarted = false;
                mLastCellClickX = -1;
                mLastCellClickY = -1;
            }
        }
    }

    private void processTouchDrawingSingle(int cx, int cy)
    {
        // Flooring before this check keeps margin touches out: offset 100, scroll 0, x 95 at zoom
        // 10 gives -0.5, floored to -1 and rejected, where a plain cast would give cell 0.
        if (cx >= 0 && cx <= mColorMap.getWidth() - 1 && cy >= 0 && cy <= mColorMap.getHeight() - 1) {

            if (mCellClickListener != null) {
                mCellClickListener.onCellClick(cx, cy);
            }
        }
    }

    private void processTouchDrawingMany(float x, float y, int cx, int cy)
    {
        if (cx >= 0 && cx <= mColorMap.getWidth() - 1 && cy >= 0 && cy <= mColorMap.getHeight() - 1) {
            // Repeated moves inside one cell report nothing; only cells where move events land are
            // reported, so cells skipped by a fast drag are passed over.
            if (cx != mLastCellClickX || cy != mLastCellClickY) {

                if (mCellClickListener != null) {

                    // The first step into a new cell also reports the start cell, since the down
                    // only recorded it.
                    if (! mDrawingStarted) {
                        mCellClickListener.onCellClick(mLastCellClickX, mLastCellClickY);
                    }

                    mCellClickListener.onCellClick(cx, cy);
                }

                mLastCellClickX = cx;
                mLastCellClickY = cy;

                mDrawingStarted = true;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The inactive drawable, or a light grey fill without one, covers the whole view,
        // including margins around a centred picture.
        if (mInactiveBackgroundDrawable == null) {

            canvas.drawRect(mBounds, mBgPaint);

        } else {

            mInactiveBackgroundDrawable.setBounds(mBounds);
            mInactiveBackgroundDrawable.draw(canvas);
        }

        if (mColorMap != null) {

            if (mLabelsVisible) {
                // Text is half a cell tall, with integer division: zoom 15 gives 7.
                mTextPaint.setTextSize(mZoom / 2);
            }

            drawBackground(canvas);

            drawCells(canvas);

            if (mTemporaryMovable) {

                drawTemporaryMovableSign(canvas);
            }
        }
    }

    private int getNormalizedXIndex(int x)
    {
        // Clamps an index into the picture's columns so visible-range loops never read past the
        // map.
        if (x < 0) {
            x = 0;
        } else if (x >= mColorMap.getWidth()) {
            x = mColorMap.getWidth() - 1;
        }

        return x;
    }

    private int getNormalizedYIndex(int y)
    {
        if (y < 0) {
            y = 0;
        } else if (y >= mColorMap.getHeight()) {
            y = mColorMap.getHeight() - 1;
        }

        return y;
    }

    private int getVisibleStartX()
    {
        // First column at least partly visible: scroll 95 at zoom 10 gives column 9.
        return getNormalizedXIndex((int)((float)mScrollX / mZoom));
    }

    private int getVisibleEndX()
    {
        // Last column at least partly visible: scroll 95 plus a 400 px view gives 49, then clamped
        // to the last column of a narrower picture.
        return getNormalizedXIndex((int)((float)(mScrollX + mBounds.width()) / mZoom));
    }

    private int getVisibleStartY()
    {
        return getNormalizedYIndex((int)((float)mScrollY / mZoom));
    }

    private int getVisibleEndY()
    {
        return getNormalizedYIndex((int)((float)(mScrollY + mBounds.height()) / mZoom));
    }

    private void drawBackground(Canvas canvas)
    {
        // Border drawn half a pixel outside the picture's edges, with scroll and offset applied
        // like every cell.
        canvas.drawRect(mOffsetX - mScrollX - 0.5f, mOffsetY - mScrollY - 0.5f,
                mOffsetX - mScrollX + mColorMap.getWidth() * mZoom + 0.5f,
                mOffsetY - mScrollY + mColorMap.getHeight() * mZoom + 0.5f, mBorderPaint);

        if (mActiveBackgroundDrawable != null) {

            // The active drawable sits one pixel inside the picture's edges, within the border.
            mActiveBackgroundDrawable.setBounds(mOffsetX - mScrollX + 1, mOffsetY - mScrollY + 1,
                    mOffsetX - mScrollX + mColorMap.getWidth() * mZoom - 1,
                    mOffsetY - mScrollY + mColorMap.getHeight() * mZoom - 1);
            mActiveBackgroundDrawable.draw(canvas);
        }
    }

    private void ensureCanvasCache()
    {
        // The flag is cleared only in setZoom, so changes to labels, background map, tile shade or
        // map contents after a build do not reach the cache until the zoom changes.
        if (! mCanvasCacheCreated) {

            boolean canAllocate = GraphicUtils.canAllocateBitmap(Bitmap.Config.ARGB_8888, mZoom * mColorMap.getWidth(), mZoom * mColorMap.getHeight());
            // A cache is built only when a bitmap of the full zoomed size can be allocated and
            // labels are hidden; otherwise a null cache sends drawCells to per-cell drawing.
            if (canAllocate && ! mLabelsVisible) {

                BufferedPictureFactory bufferedPictureFactory = new BufferedPictureFactory(getContext(), mColorMap, mPaintMap);

                mCanvasCache = bufferedPictureFactory.create(mZoom, mTileShadeDrawable, mBackgroundMapVisible, 0);

            } else {
                mCanvasCache = null;
            }

            mCanvasCacheCreated = true;
        }
    }

    private void drawCells(Canvas canvas)
    {
        ensureCanvasCache();

        int startX = getVisibleStartX();
        int endX = getVisibleEndX();
        int startY = getVisibleStartY();
        int endY = getVisibleEndY();

        if (mCanvasCache != null) {

            // Copies just the visible cells from the cache: the source rect is in picture pixels
            // and the destination is the same rect shifted by offset minus scroll.
            canvas.drawBitmap(mCanvasCache, new Rect(mZoom * startX, mZoom * startY, ((endX + 1) * mZoom), ((endY + 1) * mZoom)),
                new Rect(mOffsetX - mScrollX + mZoom * startX, mOffsetY - mScrollY + mZoom * startY, mOffsetX - mScrollX + (endX + 1) * mZoom, mOffsetY - mScrollY + (endY + 1) * mZoom), null);
        } else {

            for (int i = startY; i <= endY; i++) {
                for (int j = startX; j <= endX; j++) {

                    drawCell(canvas, j, i);
                }
            }
        }

        // Labels are drawn over the cells on both paths.
        if (mLabelsVisible) {

            for (int i = startY; i <= endY ; i++) {
                for (int j = startX; j <= endX; j++) {

                    drawCellLabel(canvas, j, i);
                }
            }
        }
    }

    private void drawCell(Canvas canvas, int x, int y)
    {
        int colorIndex = mColorMap.getColorIndex(x, y);
        
        int color = mColorMap.getColor(colorIndex);

        // Painted cells show the target colour with the tile shade when the painted index matches,
        // and solid red without shade when it does not.
        if (mPaintMap != null && mPaintMap.getColorIndex(x, y) != PaintMap.NO_COLOR) {

            int bgColor;

            boolean isError = false;

            if (mPaintMap.getColorIndex(x, y) == mColorMap.getColorIndex(x, y)) {

                bgColor = color;

            } else {

                bgColor = Color.RED;

                isError = true;
            }

            mCellPaint.setColor(bgColor);

            canvas.drawRect(
                    mOffsetX - mScrollX + mZoom * x,
                    mOffsetY - mScrollY + mZoom * y,
                    mOffsetX - mScrollX + (x + 1) * mZoom,
                    mOffsetY - mScrollY + (y + 1) * mZoom,
                    mCellPaint);

            if (mTileShadeDrawable != null && ! isError) {

                mTileShadeDrawable.setBounds(mOffsetX - mScrollX + mZoom * x, mOffsetY - mScrollY + mZoom * y,
                        mOffsetX - mScrollX + (x + 1) * mZoom,
                        mOffsetY - mScrollY + (y + 1) * mZoom);

                mTileShadeDrawable.draw(canvas);
            }

        } else {

            // Unpainted cells show the target colour at a quarter alpha, and only while the
            // background map is visible; otherwise the background shows through.
            int bgColor = ColorUtils.alphaColor(color, 0.25f);

            if (mBackgroundMapVisible) {

                mCellPaint.setColor(bgColor);

                canvas.drawRect(mOffsetX - mScrollX + mZoom * x, mOffsetY - mScrollY + mZoom * y,
                        mOffsetX - mScrollX + (x + 1) * mZoom,
                        mOffsetY - mScrollY + (y + 1) * mZoom,
                        mCellPaint);
            }
        }
    }


    private void drawCellLabel(Canvas canvas, int x, int y)
    {
        int colorIndex = mColorMap.getColorIndex(x, y);

        // Each cell draws only its top and left edges, so neighbouring cells share lines without
        // doubling them.
        canvas.drawLine(mOffsetX - mScrollX + mZoom * x, mOffsetY - mScrollY + mZoom * y,
                mOffsetX - mScrollX + (x + 1) * mZoom, mOffsetY - mScrollY + mZoom * y, mCellBorderPaint);

        canvas.drawLine(mOffsetX - mScrollX + mZoom * x, mOffsetY - mScrollY + mZoom * y,
                mOffsetX - mScrollX + mZoom * x, mOffsetY - mScrollY + (y + 1) * mZoom, mCellBorderPaint);

        // The 1-based colour number shows unless the cell is painted with the right index; a
        // negative painted index counts as unpainted.
        if (mPaintMap == null || mPaintMap.getColorIndex(x, y) < 0 || mPaintMap.getColorIndex(x, y) != mColorMap.getColorIndex(x, y)) {

            String label = Integer.toString(colorIndex + 1);
            float len = mTextPaint.measureText(label);

            // Centred horizontally, baseline three quarters down the cell: at zoom 20 the text is
            // 10 px tall with baseline 15 px below the cell top.
            canvas.drawText(label, mOffsetX - mScrollX + mZoom * x + (mZoom - len) / 2,
                    mOffsetY - mScrollY + mZoom * y + (mZoom / 4f * 3f), mTextPaint);
        }
    }

    private void drawTemporaryMovableSign(Canvas canvas)
    {
        // Disc radius is half the arrows bitmap's smaller side plus 30 px, with integer halving: a
        // 64 by 64 bitmap gives 62.
        float radius = Math.min(mTemporaryMovableArrowsBitmap.getWidth(), mTemporaryMovableArrowsBitmap.getHeight()) / 2 + 30;

        canvas.drawCircle(mBounds.width() / 2f, mBounds.height() / 2f, radius, mTemporaryMovableBgPaint);
        canvas.drawCircle(mBounds.width() / 2f, mBounds.height() / 2f, radius, mTemporaryMovableBorderPaint);

        Rect src = new Rect(0, 0, mTemporaryMovableArrowsBitmap.getWidth(), mTemporaryMovableArrowsBitmap.getHeight());
        // The arrows are drawn at their own size, centred in the view on the same point as the
        // disc.
        Rect dst = new Rect((mBounds.width() - mTemporaryMovableArrowsBitmap.getWidth()) / 2, (mBounds.height() - mTemporaryMovableArrowsBitmap.getHeight()) / 2,
                (mBounds.width() - mTemporaryMovableArrowsBitmap.getWidth()) / 2 + mTemporaryMovableArrowsBitmap.getWidth(), (mBounds.height() - mTemporaryMovableArrowsBitmap.getHeight()) / 2 + mTemporaryMovableArrowsBitmap.getHeight());

        canvas.drawBitmap(mTemporaryMovableArrowsBitmap, src, dst, null);
    }
}
