/*
 * Runs one picture's painting screen, with CanvasGamePlay owning the cells, colours, timer and
 * statistics, and this activity turning touches and buttons into its calls. onCreate restores the
 * saved zoom step and scroll position, builds the widgets and starts in move mode. The shared
 * state mSelectedColorIndex and the canvas's movable flag set the mode: move, paint with a colour,
 * or clear. GamePlayListener sends redraws, statistics changes and completion back to the views.
 * onPause writes a thumbnail and the current zoom step and scroll to the database, and a
 * one-second Handler loop refreshes the timer text.
 */
package ig.pixelpaint.android.activities;

import android.content.DialogInterface;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.SettingsManager;
import ig.pixelpaint.android.components.gameplay.CanvasGamePlay;
import ig.pixelpaint.android.components.share.SharePictureInvoker;
import ig.pixelpaint.android.components.thumbnail.ThumbnailSaver;
import ig.pixelpaint.android.components.utility.AndroidUtils;
import ig.pixelpaint.android.components.utility.Formatters;
import ig.pixelpaint.android.components.utility.PermissionsRequestInvoker;
import ig.pixelpaint.android.components.utility.RateAppInvoker;
import ig.pixelpaint.android.fragments.SharePictureDialogFragment;
import ig.pixelpaint.android.model.PictureState;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureStateDAO;
import ig.pixelpaint.android.views.ColorChooser;
import ig.pixelpaint.android.views.PixelCanvas;

public class CanvasActivity extends AppCompatActivity {
    /**
     * Intent extra key for the picture's id; onCreate reads it with 0 as the default when the
     * extra is absent.
     */
    public static final String EXTRA_PICTURE_ID = "PICTURE_ID";
    private CanvasGamePlay mGamePlay;
    private SettingsManager mSettingsManager;
    private PixelCanvas mPixelCanvas;
    private ColorChooser mColorChooser;
    private Button mMoveButton;
    private Button mClearButton;
    private TextView mTimerText;
    private Handler mTimerHandler;
    private Runnable mTimerHandlerRunnable;
    /**
     * Gates only the timer text refresh; set in onPause and cleared in onResume.
     */
    private boolean mPaused;
    private TextView mCompletedPercentText;
    private ViewGroup mStatusBarPane;
    private ImageView mErrorsImage;
    private TextView mErrorsText;
    /**
     * Zoom steps from smallest to largest pixel size; the index into this array, not the pixel
     * size, is what gets saved and restored.
     */
    private ZoomRule[] mZoomRules;
    /**
     * Null means no colour is chosen, so a cell click clears the cell instead of painting it.
     */
    private Integer mSelectedColorIndex;
    private Integer mSelectedColorForMoveRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 2 dp cell can come out under one pixel on low-density screens, so it is raised to 1 to
        // keep the smallest zoom from being zero.
        int smallestZoom = AndroidUtils.dpToPxInt(this, 2);
        if (smallestZoom < 1) {
            smallestZoom = 1;
        }

        mSettingsManager = new SettingsManager(this);

        // Four steps: the first two only show an overview with painting off, and the last two
        // allow painting and labels.
        mZoomRules = new ZoomRule[]{
                new ZoomRule(smallestZoom, false),
                new ZoomRule(AndroidUtils.dpToPxInt(this, 10), false),
                new ZoomRule(AndroidUtils.dpToPxInt(this, 25), true),
                new ZoomRule(AndroidUtils.dpToPxInt(this, 40), true)
        };

        AndroidUtils.hideStatusBar(this);

        setContentView(R.layout.canvas_activity);

        long pictureId = getIntent().getLongExtra(EXTRA_PICTURE_ID, 0);

        mGamePlay = new CanvasGamePlay(this, pictureId, new GamePlayListener());
        // Must run before readPictureState and the init calls, which use its picture id, colour
        // map and paint map.
        mGamePlay.init();

        PictureState pictureState = readPictureState();

        mPaused = false;
        // Order matters: the colour chooser and buttons must exist before clearNavigationSelection
        // below, and initStatusBar must come before initTimerHandler and the update calls, which
        // write into its text views right away.
        initColorChooser();
        initPixelCanvas(pictureState);
        initNavigationButtons();
        initZoomButtons();
        initStatusBar();
        initTimerHandler();
        updateErrorsText();
        updateCompletedPercentText();

        // Every open starts in move mode, even when the restored zoom step allows painting.
        mPixelCanvas.setMovable(true);
        clearNavigationSelection();
        mMoveButton.setSelected(true);
    }

    public void onPause() {
        super.onPause();
        // Stops the timer text from refreshing, but the timer runnable keeps re-posting itself
        // until onDestroy.
        mPaused = true;
        mGamePlay.pause();
        // Saves the thumbnail of the current picture, then the view position, each time the screen
        // leaves the foreground.
        new ThumbnailSaver(this, mGamePlay.getPicture()).save();
        savePictureState();
    }

    public void onResume() {
        super.onResume();
        mPaused = false;
        mGamePlay.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer loop, which keeps re-posting itself through pauses.
        mTimerHandler.removeCallbacks(mTimerHandlerRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsRequestInvoker.getInstance().handleResponse(requestCode, permissions, grantResults);
    }

    /**
     * Returns the saved zoom step and scroll for this picture, or null on first open, which
     * initPixelCanvas treats as "start at the largest zoom".
     */
    private PictureState readPictureState() {
        PictureState pictureState;
        Database database = new Database(this);
        try {
            PictureStateDAO pictureStateDAO = new PictureStateDAO(database.getReadableDatabase());
            pictureState = pictureStateDAO.findById(mGamePlay.getPictureId());

        } finally {
            database.close();
        }

        return pictureState;
    }

    private void savePictureState() {
        // Keeps the step index rather than the pixel size, so a restored zoom follows the rule
        // table even if pixel values differ.
        int zoomLevelIndex = getCurrentZoomIndex();
        int canvasX = mPixelCanvas.getCanvasScrollX();
        int canvasY = mPixelCanvas.getCanvasScrollY();

        Database database = new Database(this);
        try {
            PictureStateDAO pictureStateDAO = new PictureStateDAO(database.getReadableDatabase());
            PictureState pictureState = pictureStateDAO.findById(mGamePlay.getPictureId());

            // Works as an upsert: the first save for a picture adds a row, and later saves update
            // the same row.
            boolean add = false;
            if (pictureState == null) {
                add = true;
                pictureState = new PictureState();
                pictureState.setId(mGamePlay.getPictureId());
            }

            pictureState.setZoomLevel(zoomLevelIndex);
            pictureState.setCanvasX(canvasX);
            pictureState.setCanvasY(canvasY);

            if (add) {
                pictureStateDAO.add(pictureState);
            } else {
                pictureStateDAO.update(pictureState);
            }
        } finally {
            database.close();
        }
    }

    private void initColorChooser() {
        mColorChooser = (ColorChooser) findViewById(R.id.canvas_activity_color_chooser);
        mColorChooser.setColorMap(mGamePlay.getColorMap());

        mColorChooser.setOnColorChooseListener(new ColorChooser.OnColorChooseListener() {
            @Override
            public void onColorChoose(int colorIndex) {
                enableCanvasColor(colorIndex);
            }
        });
    }

    private void initPixelCanvas(PictureState pictureState) {
        // Default for a picture with no saved state: the last, largest rule, which is drawable.
        int zoomLevelIndex = mZoomRules.length - 1;

        mPixelCanvas = (PixelCanvas) findViewById(R.id.canvas_activity_canvas);

        if (pictureState == null) {
            mPixelCanvas.setZoom(mZoomRules[zoomLevelIndex].getZoomLevel());
            mPixelCanvas.setLabelsVisible(mZoomRules[zoomLevelIndex].isDrawable());
        } else {
            // Restores zoom and label visibility from the saved step index, then the saved scroll
            // offsets.
            mPixelCanvas.setZoom(mZoomRules[pictureState.getZoomLevel()].getZoomLevel());
            mPixelCanvas.setLabelsVisible(mZoomRules[pictureState.getZoomLevel()].isDrawable());
            mPixelCanvas.setCanvasScrollX(pictureState.getCanvasX());
            mPixelCanvas.setCanvasScrollY(pictureState.getCanvasY());
        }

        mPixelCanvas.setBackgroundMapVisible(mSettingsManager.isBackgroundEnabled());

        // Both backgrounds repeat in X and Y so a small bitmap fills the whole canvas area.
        BitmapDrawable activeBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.common_bg2);
        activeBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPixelCanvas.setCanvasActiveBackgroundDrawable(activeBgDrawable);

        BitmapDrawable inactiveBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.common_bg3);
        inactiveBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPixelCanvas.setCanvasInactiveBackgroundDrawable(inactiveBgDrawable);

        mPixelCanvas.setTemporaryMoveEnabled(mSettingsManager.isTemporaryMovableEnabled());

        BitmapDrawable tileShadeDrawable = null;
        // Brick and cross tile types pick a shade image. Any other value passes null.
        if(mSettingsManager.getTileType() == SettingsManager.TILE_TYPE_BRICK) {
            tileShadeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.canvas_activity_tile1);
        } else if(mSettingsManager.getTileType() == SettingsManager.TILE_TYPE_CROSS) {
            tileShadeDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.canvas_activity_tile2);
        }
        mPixelCanvas.setTileShadeDrawable(tileShadeDrawable);

        mPixelCanvas.setColorMap(mGamePlay.getColorMap());
        mPixelCanvas.setPaintMap(mGamePlay.getPaintMap());

        // A cell click paints with the selected colour index, or clears the cell when
        // mSelectedColorIndex is null.
        mPixelCanvas.setOnCellClickListener(new PixelCanvas.OnCellClickListener() {
            @Override
            public void onCellClick(int x, int y) {
                if (mSelectedColorIndex == null) {
                    mGamePlay.clearCell(x, y);
                } else {
                    mGamePlay.paintCell(x, y, mSelectedColorIndex);
                }
            }
        });
    }

    private void initNavigationButtons() {
        Button backButton = (Button) findViewById(R.id.canvas_activity_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ListActivity reloads the visible category when a result arrives with its canvas
                // request code, whatever the result code.
                CanvasActivity.this.setResult(RESULT_OK);
                CanvasActivity.this.finish();
            }
        });

        mMoveButton = (Button) findViewById(R.id.canvas_activity_move_button);
        mMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableCanvasMove();
            }
        });

        mClearButton = (Button) findViewById(R.id.canvas_clear_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableCanvasClear();
            }
        });
    }

    private void initZoomButtons() {
        Button zoomInButton = (Button) findViewById(R.id.canvas_activity_zoom_in_button);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom in: an unmatched zoom (-1) jumps to the largest step, and the largest step
                // stays put; e.g. step 1 becomes 2, which turns labels on.
                int zoomLevelIndex = getCurrentZoomIndex();
                if (zoomLevelIndex == -1) {
                    zoomLevelIndex = mZoomRules.length - 1;
                } else if (zoomLevelIndex < mZoomRules.length - 1) {
                    zoomLevelIndex++;
                }

                zoomTo(zoomLevelIndex);
            }
        });

        Button zoomOutButton = (Button) findViewById(R.id.canvas_activity_zoom_out_button);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom out: an unmatched zoom (-1) goes to step 0, and step 0 stays put; e.g. step
                // 2 becomes 1, which forces move mode in zoomTo.
                int zoomLevelIndex = getCurrentZoomIndex();
                if (zoomLevelIndex == -1) {
                    zoomLevelIndex = 0;
                } else if (zoomLevelIndex > 0) {
                    zoomLevelIndex--;
                }

                zoomTo(zoomLevelIndex);
            }
        });
    }

    private void initStatusBar() {
        mStatusBarPane = (ViewGroup) findViewById(R.id.canvas_activity_status_bar_pane);
        // When the setting is off the bar is only hidden; its views still exist and are still
        // updated.
        mStatusBarPane.setVisibility(mSettingsManager.isStatusBarEnabled() ? View.VISIBLE : View.GONE);

        mErrorsImage = (ImageView) findViewById(R.id.canvas_activity_errors_image);
        mErrorsText = (TextView) findViewById(R.id.canvas_activity_errors_text);
        mTimerText = (TextView) findViewById(R.id.canvas_activity_timer_text);
        mCompletedPercentText = (TextView) findViewById(R.id.canvas_activity_completed_percent_text);
    }

    private void initTimerHandler() {
        mTimerHandler = new Handler();
        mTimerHandlerRunnable = new TimerHandlerRunnable();
        // Calling run directly draws the timer at once and posts the next tick 1000 ms later.
        mTimerHandlerRunnable.run();
    }

    private void updateTimerText() {
        mTimerText.setText(Formatters.createTimerString(mGamePlay.getCurrentTimerSeconds()));
    }

    private void updateErrorsText() {
        // The error icon and count show only when there is at least one error and are removed from
        // layout at zero.
        if (mGamePlay.getErrorCount() > 0) {
            mErrorsImage.setVisibility(View.VISIBLE);
            mErrorsText.setVisibility(View.VISIBLE);
            mErrorsText.setText(Integer.toString(mGamePlay.getErrorCount()));
        } else {
            mErrorsText.setVisibility(View.GONE);
            mErrorsImage.setVisibility(View.GONE);
        }
    }

    private void updateCompletedPercentText() {
        int completedPercent = mGamePlay.getCompletedPercent();
        mCompletedPercentText.setText(Integer.toString(completedPercent) + "%");
    }

    /**
     * Move mode: the canvas pans, and the colour is dropped so no colour stays chosen.
     */
    private void enableCanvasMove() {
        clearNavigationSelection();
        mMoveButton.setSelected(true);
        mPixelCanvas.setMovable(true);
        mSelectedColorIndex = null;
    }

    private void enableCanvasColor(int colorIndex) {
        // Choosing a colour is ignored at non-drawable zoom steps, so the screen stays in move
        // mode there.
        if (mZoomRules[getCurrentZoomIndex()].isDrawable()) {
            clearNavigationSelection();
            mColorChooser.select(colorIndex);
            mPixelCanvas.setMovable(false);
            mSelectedColorIndex = colorIndex;
        }
    }

    /**
     * Clear mode differs from move mode only in the canvas not being movable; the null colour
     * index makes clicks clear cells.
     */
    private void enableCanvasClear() {
        if (mZoomRules[getCurrentZoomIndex()].isDrawable()) {
            clearNavigationSelection();
            mClearButton.setSelected(true);
            mPixelCanvas.setMovable(false);
            mSelectedColorIndex = null;
        }
    }

    /**
     * Resets only the highlighted button and colour; the canvas movable flag and
     * mSelectedColorIndex are left for the caller to set.
     */
    private void clearNavigationSelection() {
        mMoveButton.setSelected(false);
        mClearButton.setSelected(false);
        mColorChooser.unselect();
    }

    /**
     * Linear match of the canvas's pixel zoom against the rules; returns -1 when the canvas zoom
     * equals none of them.
     */
    private int getCurrentZoomIndex() {
        for (int i = 0; i < mZoomRules.length; i++) {
            if (mPixelCanvas.getZoom() == mZoomRules[i].getZoomLevel()) {
                return i;
            }
        }

        return -1;
    }

    private void zoomTo(int zoomLevelIndex) {
        mPixelCanvas.setZoom(mZoomRules[zoomLevelIndex].getZoomLevel());
        // Invalidates so the canvas redraws at the new cell size.
        mPixelCanvas.invalidate();

        // Stepping down to a non-drawable zoom forces move mode and highlights the Move button,
        // since painting is not allowed there.
        if (!mZoomRules[zoomLevelIndex].isDrawable()) {
            mPixelCanvas.setMovable(true);
            mPixelCanvas.setLabelsVisible(false);
            clearNavigationSelection();
            mMoveButton.setSelected(true);
        } else {
            mPixelCanvas.setLabelsVisible(true);
        }
    }

    /**
     * Shown when the picture is completed; rating marks the app as rated in settings before
     * opening the rating screen.
     */
    private void askSharePicture() {
        SharePictureDialogFragment dialogFragment = new SharePictureDialogFragment();
        dialogFragment.setDialogListener(new SharePictureDialogFragment.DialogListener() {
            @Override
            public void onShare(DialogInterface dialog) {
                dialog.dismiss();
                new SharePictureInvoker(CanvasActivity.this, mGamePlay.getPictureId()).invoke();
            }

            @Override
            public void onRate(DialogInterface dialog) {
                dialog.dismiss();
                mSettingsManager.setAppRated(true);
                new RateAppInvoker(CanvasActivity.this).invoke();
            }
        });

        dialogFragment.show(getSupportFragmentManager(), "SharePictureDialogFragment");
    }

    /**
     * Pairs a cell size in pixels with whether painting and labels are allowed at that size.
     */
    private static class ZoomRule {
        private int mZoomLevel;
        private boolean mDrawable;

        public ZoomRule(int zoomLevel, boolean drawable) {
            mZoomLevel = zoomLevel;
            mDrawable = drawable;
        }

        public int getZoomLevel() {
            return mZoomLevel;
        }

        public boolean isDrawable() {
            return mDrawable;
        }
    }

    private static class LastChange {
        private int mX;
        private int mY;
        private Integer mColorIndex;

        public LastChange(int x, int y, Integer colorIndex) {
            mX = x;
            mY = y;
            mColorIndex = colorIndex;
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }

        public Integer getColorIndex() {
            return mColorIndex;
        }
    }

    /**
     * Forwards game-play events to the UI: redraw the canvas, refresh error and percent text, and
     * offer sharing on completion.
     */
    private class GamePlayListener implements CanvasGamePlay.GamePlayListener {
        @Override
        public void onRedraw() {
            mPixelCanvas.invalidate();
        }

        @Override
        public void onStatisticsUpdated() {
            updateErrorsText();
            updateCompletedPercentText();
        }

        @Override
        public void onPictureCompleted() {
            askSharePicture();
        }
    }

    /**
     * One-second loop started by initTimerHandler and ended only by removeCallbacks in onDestroy.
     */
    private class TimerHandlerRunnable implements Runnable {
        @Override
        public void run() {
            if (!mPaused) {
                updateTimerText();
            }

            // Re-posts even while paused, so the one-second loop runs until onDestroy. Only the
            // text refresh is skipped.
            mTimerHandler.postDelayed(mTimerHandlerRunnable, 1000);
        }
    }
}
