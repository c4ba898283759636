/*
 * Exercises CanvasActivity under Robolectric against the seeded Smile picture. Each test seeds the
 * app, opens the canvas with Smile's id, and drives it through colour-chooser clicks, synthetic
 * touch events on PixelCanvas and toolbar buttons. It then checks both the screen and what the
 * database holds afterwards. complete() brings the picture to one cell short of done, so the
 * completion, sharing and rating tests all start from the same state. The main looper advances
 * only when a test idles it, so timer ticks and posted work happen at those points.
 */
package ig.pixelpaint.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.components.SettingsManager;
import ig.pixelpaint.android.components.utility.Formatters;
import ig.pixelpaint.android.fragments.SharePictureDialogFragment;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapBuilder;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.maps.PixelMatrixColorMapBuilder;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.model.PictureState;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureStateDAO;
import ig.pixelpaint.android.views.PixelCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static ig.pixelpaint.android.TestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {

    /**
     * Smile as stored right after seeding; its id opens the canvas, while assertions reread the
     * row because the activity saves on its own.
     */
    private Picture mSmile;

    @Before
    public void setUp() {
        // Seeding must run before the lookup below, as it is what creates the Smile row.
        TestApp.seed();
        mSmile = TestApp.picture(TestApp.SMILE);
    }

    /**
     * Opens the canvas the way another screen would, with the picture id as a long extra, and runs
     * it through setup() to a resumed, visible state.
     */
    private ActivityController<CanvasActivity> open() {
        Intent draw = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class);
        draw.putExtra(CanvasActivity.EXTRA_PICTURE_ID, (long) mSmile.getId());
        return Robolectric.buildActivity(CanvasActivity.class, draw).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The chooser's first child is the grid of colour buttons; index is zero-based, so index 0
     * picks colour 1.
     */
    private static void chooseColor(Activity activity, int index) {
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.canvas_activity_color_chooser)).getChildAt(0);
        grid.getChildAt(index).performClick();
    }

    /**
     * Both the down time and the event time are 0; where a held press matters, the test idles the
     * looper between calls instead.
     */
    private static void touch(PixelCanvas canvas, int action, float x, float y) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Taps the middle of a cell of a picture that fills the canvas from its top left corner.
     */
    private static void tapCell(PixelCanvas canvas, int x, int y) {
        // Centre of the cell on screen: at zoom 25 with no scroll, cell 4 lies at 25 × 4 + 12.5 =
        // 112.5.
        float px = canvas.getZoom() * x + canvas.getZoom() / 2f - canvas.getCanvasScrollX();
        float py = canvas.getZoom() * y + canvas.getZoom() / 2f - canvas.getCanvasScrollY();
        touch(canvas, MotionEvent.ACTION_DOWN, px, py);
        touch(canvas, MotionEvent.ACTION_UP, px, py);
    }

    /**
     * Rereads Smile from the database rather than the canvas, so it shows only what has been
     * saved.
     */
    private PaintMap storedPaintMap() {
        return new JSONStringPaintMapBuilder(TestApp.picture(TestApp.SMILE).getPaintMapJson()).build();
    }

    @Test
    public void paintsClearsZoomsAndRestoresTheViewWhenReopened() {
        // The controller is kept so the test can later pause, stop and destroy the screen.
        ActivityController<CanvasActivity> controller = open();
        CanvasActivity activity = controller.get();
        PixelCanvas canvas = activity.findViewById(R.id.canvas_activity_canvas);
        // Smile uses two colours, so the grid holds two buttons.
        assertEquals(2, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.canvas_activity_color_chooser)).getChildAt(0)).getChildCount());
        // The canvas opens in move mode, with nothing painted and no errors shown.
        assertTrue(activity.findViewById(R.id.canvas_activity_move_button).isSelected());
        assertEquals("0%", text(activity, R.id.canvas_activity_completed_percent_text));
        assertEquals(View.GONE, activity.findViewById(R.id.canvas_activity_errors_text).getVisibility());

        // Padding moves the colour grid; its buttons keep their places in the grid.
        ViewGroup chooser = activity.findViewById(R.id.canvas_activity_color_chooser);
        ViewGroup grid = (ViewGroup) chooser.getChildAt(0);
        // Measuring and laying out by hand applies the new padding at once; the width stays exact
        // and the height unbounded, so the chooser grows to fit.
        chooser.setPadding(30, 20, 30, 20);
        chooser.measure(View.MeasureSpec.makeMeasureSpec(chooser.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        chooser.layout(chooser.getLeft(), chooser.getTop(), chooser.getRight(), chooser.getTop() + chooser.getMeasuredHeight());
        // The grid starts below the 20 px top padding.
        assertEquals(20, grid.getTop());
        assertEquals(0, grid.getChildAt(0).getTop());
        // The expectation treats each of six columns as grid width / 6, with a 50 px button
        // centred in it: a 420 px grid gives (70 - 50) / 2 = 10.
        assertEquals((grid.getWidth() / 6 - 50) / 2, grid.getChildAt(0).getLeft());

        // Colour 1 is the white ground of the top row; colour 2 the shape's.
        chooseColor(activity, 0);
        // Picking a colour leaves move mode.
        assertFalse(activity.findViewById(R.id.canvas_activity_move_button).isSelected());
        tapCell(canvas, 0, 0);
        // The drag along y 20 paints each cell it crosses; together with the tap on (0,0), these
        // are the four top-row cells later found saved as colour index 0.
        touch(canvas, MotionEvent.ACTION_DOWN, 60, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 100, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 140, 20);
        touch(canvas, MotionEvent.ACTION_UP, 140, 20);
        chooseColor(activity, 1);
        // Cell (4,0) belongs to colour 1, so painting it with colour 2 counts one error and shows
        // the error icon.
        tapCell(canvas, 4, 0);
        assertEquals("1", text(activity, R.id.canvas_activity_errors_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.canvas_activity_errors_image).getVisibility());

        // The clear tool removes that cell's paint, and its error goes with it.
        click(activity.findViewById(android.R.id.content), R.id.canvas_clear_button);
        assertTrue(activity.findViewById(R.id.canvas_clear_button).isSelected());
        tapCell(canvas, 4, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.canvas_activity_errors_text).getVisibility());

        // The two smaller zoom levels only move the picture.
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_out_button);
        // Two steps out reach the two smallest levels, where the canvas switches itself to move
        // mode.
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_out_button);
        assertTrue(activity.findViewById(R.id.canvas_activity_move_button).isSelected());
        chooseColor(activity, 0);
        // At these levels, choosing a colour does not leave move mode.
        assertTrue(activity.findViewById(R.id.canvas_activity_move_button).isSelected());
        assertTrue(canvas.isMovable());
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_in_button);
        // One step back in gives 25 px, the level later stored as 2.
        assertEquals(25, canvas.getZoom());
        // The scroll is set by hand so the restore can be checked against a known value.
        canvas.setCanvasScrollX(70);

        // 5.5 s of looper time passes; the timer counts whole seconds.
        TestApp.idle(Duration.ofMillis(5500));
        // The text refreshes once a second, so it may lag the clock by up to a second.
        assertTrue(Arrays.asList("00:00:04", "00:00:05").contains(text(activity, R.id.canvas_activity_timer_text)));
        // The saved time, paint and view state are only read after this lifecycle run.
        controller.pause().stop().destroy();
        // Nothing is left to tick: the timer loop ends with the screen.
        TestApp.idle();
        // A zero next-task time means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        Picture saved = TestApp.picture(TestApp.SMILE);
        // Although the text may lag, the stored time is 5 after 5.5 s.
        assertEquals(5, saved.getTime());
        assertEquals(400.0 / 576, saved.getCompletedPercent(), 1e-9);
        PaintMap paintMap = storedPaintMap();
        for (int x = 0; x < 4; x++) {
            assertEquals(0, paintMap.getColorIndex(x, 0));
        }
        // -1 marks an unpainted cell, which is what the clear tool left.
        assertEquals(-1, paintMap.getColorIndex(4, 0));
        // The view state is keyed by the picture's id and holds the zoom level index, not the
        // pixel zoom.
        PictureState state = new PictureStateDAO(new Database(activity).getReadableDatabase()).findById(mSmile.getId());
        assertEquals(2, state.getZoomLevel());
        assertEquals(70, state.getCanvasX());

        // A fresh screen for the same id brings back the zoom, scroll, paint and timer text from
        // what was saved.
        activity = open().get();
        canvas = activity.findViewById(R.id.canvas_activity_canvas);
        assertEquals(25, canvas.getZoom());
        assertEquals(70, canvas.getCanvasScrollX());
        // Cell (3,0) was painted by the drag.
        assertEquals(0, canvas.getPaintMap().getColorIndex(3, 0));
        assertEquals("00:00:05", text(activity, R.id.canvas_activity_timer_text));

        // Back finishes the screen with RESULT_OK.
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_back_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Stores Smile painted right but for cell (0,0) at 100 s, opens it and paints that cell after
     * 2.5 s.
     */
    private CanvasActivity complete() {
        // With 575 of 576 cells right, the percentage is truncated: 99.83 is shown as "99%".
        TestApp.paintAllButFirstCell(mSmile, 100);

        CanvasActivity activity = open().get();
        assertEquals("99%", text(activity, R.id.canvas_activity_completed_percent_text));
        // Letting 2.5 s pass makes the timer run, so the saved time ends up above 100.
        TestApp.idle(Duration.ofMillis(2500));
        chooseColor(activity, 0);
        // Colour 1 is right for (0,0), so this tap completes the picture.
        tapCell((PixelCanvas) activity.findViewById(R.id.canvas_activity_canvas), 0, 0);
        // Idling lets the posted work run, including showing the share dialog.
        TestApp.idle();
        return activity;
    }

    /**
     * Returns null once the dialog has been dismissed.
     */
    private static DialogFragment shareDialog(CanvasActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SharePictureDialogFragment");
    }

    @Test
    public void theLastRightCellFreezesTheTimerSavesAndOffersSharing() {
        CanvasActivity activity = complete();
        assertEquals("100%", text(activity, R.id.canvas_activity_completed_percent_text));
        Picture saved = TestApp.picture(TestApp.SMILE);
        assertEquals(100.0, saved.getCompletedPercent(), 0.0);
        // The 2.5 s that passed in complete() pushed the time past the 100 stored before.
        assertTrue(saved.getTime() > 100);
        // Three more seconds leave the text at the saved time, which shows the timer stopped at
        // completion.
        TestApp.idle(Duration.ofSeconds(3));
        assertEquals(Formatters.createTimerString(saved.getTime()), text(activity, R.id.canvas_activity_timer_text));

        View dialog = shareDialog(activity).getView();
        // The rate button shows while the app is not yet marked rated.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_picture_dialog_rate_app_button).getVisibility());
        click(dialog, R.id.share_picture_dialog_cancel_button);
        assertNull(shareDialog(activity));
    }

    @Test
    public void sharesTheCompletePictureOnceStorageIsGranted() {
        CanvasActivity activity = complete();
        click(shareDialog(activity).getView(), R.id.share_picture_dialog_confirm_button);
        assertNull(shareDialog(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Nothing but the permission request has started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Robolectric does not answer the request itself, so the grant is recorded and the result
        // is delivered by hand.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Sharing goes through a chooser that wraps a SEND intent carrying the PNG and the time
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        String time = Formatters.createTimerString(TestApp.picture(TestApp.SMILE).getTime());
        assertEquals("I painted this picture in " + time, send.getStringExtra(Intent.EXTRA_TEXT));
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The exported PNG is written to the app's external Pictures folder.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), png.getParentFile());
        assertEquals(240, BitmapFactory.decodeFile(png.getPath()).getWidth());

        // The list's Share of a complete picture goes straight on once the permission is held.
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Row 0 of the first tab is Smile; because the permission is already held, Share starts
        // the chooser directly with the same text.
        click(TestApp.row(TestApp.list(list, 0), 0), R.id.list_item_share_button);
        send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I painted this picture in " + time, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateMarksTheAppRatedAndOpensItsStorePage() {
        CanvasActivity activity = complete();
        click(shareDialog(activity).getView(), R.id.share_picture_dialog_rate_app_button);
        assertNull(shareDialog(activity));
        // Rating stores a flag in the settings.
        assertTrue(new SettingsManager(activity).isAppRated());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=ig.pixelpaint.android"), store.getData());

        // A new share dialog hides the rate button once the app is marked rated.
        new SharePictureDialogFragment().show(activity.getSupportFragmentManager(), "SharePictureDialogFragment");
        TestApp.idle();
        assertEquals(View.GONE, shareDialog(activity).getView().findViewById(R.id.share_picture_dialog_rate_app_button).getVisibility());
    }

    @Test
    public void aHeldTouchPansWithTemporaryMoveAndZoomStaysWithinItsLevels() {
        CanvasActivity activity = open().get();
        PixelCanvas canvas = activity.findViewById(R.id.canvas_activity_canvas);
        chooseColor(activity, 0);
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
        // Holding for 600 ms before moving turns the touch into a pan instead of painting.
        TestApp.idle(Duration.ofMillis(600));
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 70);
        touch(canvas, MotionEvent.ACTION_UP, 60, 70);
        // The scroll moves against the finger: a move of (-40, -30) gives a scroll of (40, 30).
        assertEquals(40, canvas.getCanvasScrollX());
        assertEquals(30, canvas.getCanvasScrollY());
        // The held cell stays unpainted.
        assertEquals(-1, canvas.getPaintMap().getColorIndex(2, 2));
        tapCell(canvas, 2, 2);
        // Once the hold ends, the chosen colour paints again; tapCell takes the new scroll into
        // account.
        assertEquals(0, canvas.getPaintMap().getColorIndex(2, 2));

        // Zooming keeps the same area in view and stops at the largest and smallest levels.
        canvas.setCanvasScrollX(200);
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_in_button);
        // Zoom in from the opening level stays at 40, the largest.
        assertEquals(40, canvas.getZoom());
        click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_out_button);
        assertEquals(25, canvas.getZoom());
        // The scroll is scaled by the zoom change: 200 × 25 / 40 = 125.
        assertEquals(125, canvas.getCanvasScrollX());
        assertTrue(canvas.isLabelsVisible());
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(android.R.id.content), R.id.canvas_activity_zoom_out_button);
        }
        // Three steps out from 25 stop at 2, the smallest level, where labels are hidden.
        assertEquals(2, canvas.getZoom());
        assertFalse(canvas.isLabelsVisible());
    }

    @Test
    public void aTapOnACentredPictureReportsTheCellDrawnThere() {
        // The canvas is built directly and given a fixed size, so the offsets it draws at are
        // known.
        PixelCanvas canvas = new PixelCanvas(open().get(), null);
        canvas.layout(0, 0, 320, 353);
        canvas.setColorMap(new PixelMatrixColorMapBuilder(new int[12][12]).build());
        canvas.setZoom(25);
        final List<String> cells = new ArrayList<>();
        canvas.setOnCellClickListener(new PixelCanvas.OnCellClickListener() {
            @Override
            public void onCellClick(int x, int y) {
                cells.add(x + "," + y);
            }
        });
        // 12 cells of 25 px are drawn from (10, 26) in a 320 x 353 view.
        touch(canvas, MotionEvent.ACTION_DOWN, 12, 28);
        touch(canvas, MotionEvent.ACTION_UP, 12, 28);
        touch(canvas, MotionEvent.ACTION_DOWN, 309, 325);
        touch(canvas, MotionEvent.ACTION_UP, 309, 325);
        touch(canvas, MotionEvent.ACTION_DOWN, 5, 20);
        touch(canvas, MotionEvent.ACTION_UP, 5, 20);
        assertEquals(Arrays.asList("0,0", "11,11"), cells);

        // A picture wider than the view is drawn from its scroll, not centred.
        canvas.setColorMap(new PixelMatrixColorMapBuilder(new int[12][40]).build());
        canvas.setZoom(24);
        canvas.setCanvasScrollX(100);
        cells.clear();
        touch(canvas, MotionEvent.ACTION_DOWN, 10, 40);
        touch(canvas, MotionEvent.ACTION_UP, 10, 40);
        // Row 0 shows the shorter side is still centred: (353 - 288) / 2 = 32, so y 40 is row 0,
        // whereas from the top it would be row 1.
        assertEquals(Arrays.asList("4,0"), cells);

        canvas.setMovable(true);
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 40);
        touch(canvas, MotionEvent.ACTION_MOVE, 50, 40);
        touch(canvas, MotionEvent.ACTION_UP, 50, 40);
        // In move mode a drag 50 px left pans the scroll from 100 to 150 and reports no cell.
        assertEquals(150, canvas.getCanvasScrollX());
        assertEquals(1, cells.size());
    }
}
