/*
 * Loads one picture's target colour map and the player's paint map from the database, then tracks
 * how many cells are painted correctly or wrongly and how long the player has spent, while cells
 * are painted or cleared. init must run before any other call, since every other method reads the
 * maps and picture it loads. paintCell and clearCell keep the counters in step with the paint map
 * and notify the listener: statistics first, then a redraw. pause writes the maps, progress and
 * timer back to the database. When the last correct cell is filled, the timer freezes, the state
 * is saved and onPictureCompleted fires.
 */
package ig.pixelpaint.android.components.gameplay;

import android.content.Context;

import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringColorMapSerializer;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapSerializer;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

public class CanvasGamePlay {
    /**
     * Callbacks are made on the thread that calls paintCell or clearCell, in the order statistics
     * update, redraw, then completion.
     */
    public interface GamePlayListener {
        void onRedraw();
        void onStatisticsUpdated();
        void onPictureCompleted();
    }

    private final long mPictureId;
    private final Context mContext;
    private final GamePlayListener mListener;

    private Picture mPicture;
    private ColorMap mColorMap;
    private PaintMap mPaintMap;

    private int mTotalCells;
    private int mFilledCells;
    private int mErrorCells;

    /**
     * Start of the current timing span: the timer equals the stored picture time plus whole
     * seconds elapsed since this value.
     */
    private long mStartMilliseconds;
    /**
     * A negative value means the timer is running; zero or more means the picture is complete and
     * this is the frozen total in seconds.
     */
    private int mCompletedTime;

    public CanvasGamePlay(Context context, long pictureId, GamePlayListener listener) {
        mContext = context;
        mPictureId = pictureId;
        mListener = listener;
    }

    public long getPictureId() {
        return mPictureId;
    }

    public void init() {
        readData();
        // The span starts only after loading, so database time is not counted.
        mStartMilliseconds = System.currentTimeMillis();
        initCompletedTime();
    }

    public void pause() {
        saveData();
    }

    public void resume() {
        // The time up to the pause was already written into the picture by saveData, so restarting
        // the span here counts it only once.
        mStartMilliseconds = System.currentTimeMillis();
    }

    /**
     * A picture that is already complete when loaded keeps its stored time frozen instead of
     * counting on.
     */
    private void initCompletedTime() {
        if (mTotalCells == mFilledCells)
            mCompletedTime = mPicture.getTime();
        else
            mCompletedTime = -1;
    }

    private void readData() {
        Database db = null;

        try {
            db = new Database(mContext);
            Picture picture = new PictureDAO(db.getReadableDatabase()).findById(mPictureId);
            // A missing row is fatal, since every later call needs the picture.
            if (picture == null)
                throw new RuntimeException("Could not find picture with ID = " + Long.toString(mPictureId));

            mPicture = picture;
            mColorMap = new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
            mPaintMap = new JSONStringPaintMapBuilder(picture.getPaintMapJson()).build();

            mTotalCells = mPaintMap.getWidth() * mPaintMap.getHeight();
            mFilledCells = 0;
            mErrorCells = 0;

            // Rebuilds the counters from the saved paint map: empty cells count as neither, and
            // any other value is filled if it matches the target, otherwise an error.
            for (int y = 0; y < mColorMap.getHeight(); y++)
                for (int x = 0; x < mColorMap.getWidth(); x++) {
                    int expectedColor = mColorMap.getColorIndex(x, y);
                    int factColor = mPaintMap.getColorIndex(x, y);

                    if (factColor == PaintMap.NO_COLOR)
                        continue;

                    if (expectedColor == factColor)
                        mFilledCells++;
                    else
                        mErrorCells++;
                }
        }
        finally {
            // The connection is closed even when the lookup or JSON parsing throws.
            if (db != null)
                db.close();
        }
    }

    private void saveData() {
        Database db = null;

        try {
            db = new Database(mContext);

            PictureDAO dao = new PictureDAO(db.getWritableDatabase());
            mPicture.setColorMapJson(new JSONStringColorMapSerializer(mColorMap).serialize());
            mPicture.setPaintMapJson(new JSONStringPaintMapSerializer(mPaintMap).serialize());

            // Counts matching cells directly, independent of the running counters, and stores a
            // fractional percentage. For example, 50 of 64 cells gives 78.125.
            int match = 0;
            for (int y = 0; y < mColorMap.getHeight(); y++) {
                for (int x = 0; x < mColorMap.getWidth(); x++) {
                    if (mPaintMap.getColorIndex(x, y) == mColorMap.getColorIndex(x, y))
                        match++;
                }
            }
            double completed = ((double) match / (mColorMap.getWidth() * mColorMap.getHeight())) * 100;
            mPicture.setCompletedPercent(completed);

            // When the picture is complete, this stores the frozen time; otherwise it stores the
            // stored time plus the current span.
            int time = getCurrentTimerSeconds();
            mPicture.setTime(time);
            mPicture.setLastModified(System.currentTimeMillis());

            dao.update(mPicture);
        }
        finally {
            if (db != null)
                db.close();
        }
    }

    @SuppressWarnings("unused")
    private void testFillPaintMap() {
        for (int y = 0; y < mColorMap.getHeight(); y++)
            for (int x = 0; x < mColorMap.getWidth(); x++) {
                if (x == 0 && y == 0)
                    continue;
                mPaintMap.setColorIndex(x, y, mColorMap.getColorIndex(x, y));
            }
    }

    public Picture getPicture() {
        return mPicture;
    }

    public ColorMap getColorMap() {
        return mColorMap;
    }

    public PaintMap getPaintMap() {
        return mPaintMap;
    }

    public int getCurrentTimerSeconds() {
        // For example, a stored time of 120 s with 45,500 ms elapsed gives 120 + 45 = 165, because
        // the integer division drops the partial second.
        if (mCompletedTime < 0)
            return (int) (mPicture.getTime() + (System.currentTimeMillis() - mStartMilliseconds) / 1000);
        else
            return mCompletedTime;
    }

    public int getCompletedPercent() {
        // Integer percentage truncated down; for example, 2 of 3 cells gives 66.
        return mFilledCells * 100 / mTotalCells;
    }

    public int getErrorCount() {
        return mErrorCells;
    }

    public void clearCell(int cellX, int cellY) {
        int factIndex = mPaintMap.getColorIndex(cellX, cellY);
        int expectedIndex = mColorMap.getColorIndex(cellX, cellY);

        // Only a painted cell changes the counters; clearing an empty cell just redraws.
        if (factIndex != PaintMap.NO_COLOR) {
            if (factIndex == expectedIndex)
                mFilledCells--;
            else
                mErrorCells--;
            mListener.onStatisticsUpdated();
        }
        // Clearing a cell in a complete picture unfreezes the timer so it runs on from now.
        updateCompletedTime();

        mPaintMap.setColorIndex(cellX, cellY, PaintMap.NO_COLOR);
        mListener.onRedraw();
    }

    public void paintCell(int cellX, int cellY, int colorIndex) {
        int factIndex = mPaintMap.getColorIndex(cellX, cellY);
        int expectedIndex = mColorMap.getColorIndex(cellX, cellY);

        // A correctly painted cell is locked: nothing changes and no redraw happens.
        if (factIndex == expectedIndex && factIndex != PaintMap.NO_COLOR)
            return;

        // Painting an empty cell adds to exactly one counter. Repainting a wrong cell with the
        // right colour moves it from errors to filled, while repainting it with another wrong
        // colour leaves the counts unchanged but still redraws.
        if (factIndex == PaintMap.NO_COLOR) {
            if (colorIndex == expectedIndex)
                mFilledCells++;
            else
                mErrorCells++;
            mListener.onStatisticsUpdated();
        }
        else if (factIndex != expectedIndex && colorIndex == expectedIndex) {
            mErrorCells--;
            mFilledCells++;
            mListener.onStatisticsUpdated();
        }
        mPaintMap.setColorIndex(cellX, cellY, colorIndex);
        mListener.onRedraw();

        checkPictureCompleted();
    }

    private void checkPictureCompleted() {
        // The flag is taken before updateCompletedTime runs, because that call sets mCompletedTime
        // to zero or more and would hide that this is the first completion.
        boolean completedFlag = false;

        if (mFilledCells == mTotalCells) {
            if (mCompletedTime < 0)
                completedFlag = true;
        }
        updateCompletedTime();

        if (completedFlag) {
            // Saving after the freeze stores the frozen completion time, not a still-running
            // value.
            saveData();
            mListener.onPictureCompleted();
        }
    }

    private void updateCompletedTime() {
        // On completion, the running time is captured once. If a cell becomes unfilled again, a
        // frozen timer restarts its span from now, so the time between completion and the change
        // is not counted.
        if (mTotalCells == mFilledCells) {
            if (mCompletedTime < 0)
                mCompletedTime = (int) (mPicture.getTime() + (System.currentTimeMillis() - mStartMilliseconds) / 1000);
        }
        else {
            if (mCompletedTime >= 0)
                mStartMilliseconds = System.currentTimeMillis();

            mCompletedTime = -1;
        }
    }
}
