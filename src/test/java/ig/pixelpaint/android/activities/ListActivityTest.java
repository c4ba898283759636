/*
 * Drives the picture list screen under Robolectric against seeded data, covering category tabs,
 * row contents and order, launching the canvas and reloading on its result, the settings dialog
 * and the clear dialog. Each test seeds through TestApp before the activity is built, so DAO edits
 * made first show in the list. Edits made after that need a page reload or an activity result
 * before the list shows them. Settings are read back through a SettingsManager on the application
 * to see what the dialog stored and what the canvas picks up.
 */
package ig.pixelpaint.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.components.SettingsManager;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.PictureDAO;
import ig.pixelpaint.android.views.PixelCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static ig.pixelpaint.android.TestApp.click;
import static ig.pixelpaint.android.TestApp.list;
import static ig.pixelpaint.android.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * Writes changes to seeded pictures; the activity reads them back when it loads or reloads a
     * page.
     */
    private PictureDAO mPictures;

    @Before
    public void setUp() {
        // Seeding has to happen before startList, because the list content is loaded during
        // activity setup.
        TestApp.seed();
        mPictures = TestApp.pictures();
    }

    private ListActivity startList() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be queried at once.
        return Robolectric.buildActivity(ListActivity.class).setup().get();
    }

    /**
     * Reads the text of one child view of a list row; the id must name a TextView inside that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesCategoriesNewestFirstAndDrawReloadsTheRow() {
        // Giving this picture lastModified 1000 makes it the newest, so it must come first. Its
        // time of 165 s must format as 00:02:45 (2 × 60 + 45), and 100 % must enable its share
        // button.
        Picture owl = TestApp.picture("bb389dd5-8b25-406a-92ca-f593447c0ef1");
        owl.setLastModified(1000L);
        owl.setCompletedPercent(100.0);
        owl.setTime(165);
        mPictures.update(owl);

        ListActivity activity = startList();
        TabLayout tabs = activity.findViewById(R.id.list_activity_tabs);
        // Seeding yields three categories, one tab each, in this order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Cartoons", tabs.getTabAt(0).getText());
        assertEquals("Large", tabs.getTabAt(1).getText());
        assertEquals("Camera", tabs.getTabAt(2).getText());

        ListView cartoons = list(activity, 0);
        // 19 cartoon pictures here plus 13 large ones below make the 32 pictures the splash test
        // counts; Camera starts empty.
        assertEquals(19, cartoons.getCount());
        View first = row(cartoons, 0);
        assertEquals("Owl", text(first, R.id.list_item_name_text));
        assertEquals("24x24", text(first, R.id.list_item_size_text));
        assertEquals("00:02:45", text(first, R.id.list_item_time_text));
        assertEquals("100%", text(first, R.id.list_item_completed_percent_text));
        assertTrue(first.findViewById(R.id.list_item_share_button).isEnabled());
        View second = row(cartoons, 1);
        assertEquals("Smile", text(second, R.id.list_item_name_text));
        assertEquals("0%", text(second, R.id.list_item_completed_percent_text));
        // The untouched picture at 0 % has its share button disabled, unlike the finished one
        // above it.
        assertFalse(second.findViewById(R.id.list_item_share_button).isEnabled());

        tabs.getTabAt(1).select();
        // Idling lets the posted tab change and page load run before the list is read.
        TestApp.idle();
        assertEquals(13, list(activity, 1).getCount());
        assertEquals("40x40", text(row(list(activity, 1), 0), R.id.list_item_size_text));

        tabs.getTabAt(2).select();
        TestApp.idle();
        View camera = TestApp.page(activity, 2).getView();
        // With no pictures, the Camera page shows the empty text and hides the list.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.picture_list_no_pictures_text).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.picture_list_fragment_list).getVisibility());

        tabs.getTabAt(0).select();
        TestApp.idle();
        // Row 1 is Smile, since the owl was moved to the top; its draw button starts the canvas
        // for a result.
        click(row(list(activity, 0), 1), R.id.list_item_draw_button);
        ShadowActivity.IntentForResult draw = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CanvasActivity.class.getName(), draw.intent.getComponent().getClassName());
        assertEquals(ListActivity.CANVAS_ACTIVITY_REQUEST_CODE, draw.requestCode);
        Picture smile = TestApp.picture(TestApp.SMILE);
        // The picture id travels as a long extra; the default of 0 would not match a seeded id.
        assertEquals((long) smile.getId(), draw.intent.getLongExtra(CanvasActivity.EXTRA_PICTURE_ID, 0));

        // Stands in for what the canvas saves: a lastModified of 2000 beats the owl's 1000, so
        // once RESULT_OK arrives and the list reloads, Smile must move to row 0 at 50 %.
        smile.setCompletedPercent(50.0);
        smile.setLastModified(2000L);
        mPictures.update(smile);
        shadowOf(activity).receiveResult(draw.intent, Activity.RESULT_OK, new Intent());
        TestApp.idle();
        View reloaded = row(list(activity, 0), 0);
        assertEquals("Smile", text(reloaded, R.id.list_item_name_text));
        assertEquals("50%", text(reloaded, R.id.list_item_completed_percent_text));
    }

    @Test
    @Config(qualifiers = "ru")
    public void namesCategoriesAndPicturesInRussianUnderRuLocale() {
        // Under the ru qualifier, tab titles and picture names come in Russian; with no edits,
        // Smile is the first cartoon row.
        ListActivity activity = startList();
        TabLayout tabs = activity.findViewById(R.id.list_activity_tabs);
        assertEquals("Мультики", tabs.getTabAt(0).getText());
        assertEquals("Камера", tabs.getTabAt(2).getText());
        assertEquals("Смайлик", text(row(list(activity, 0), 0), R.id.list_item_name_text));
    }

    private DialogFragment openSettings(ListActivity activity) {
        // The settings button is found from the decor view, and the dialog is then looked up by
        // its class name as the fragment tag.
        click(activity.getWindow().getDecorView(), R.id.list_activity_settings_button);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "ig.pixelpaint.android.fragments.SettingsDialogFragment");
    }

    @Test
    public void settingsAreStoredOnConfirmOnlyAndShowTheStoredValues() {
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
        ListActivity activity = startList();

        DialogFragment dialog = openSettings(activity);
        View view = dialog.getView();
        Spinner tileType = view.findViewById(R.id.settings_dialog_tile_type_spinner);
        // A fresh install starts on position 2, the Cross tile, matching TILE_TYPE_CROSS in the
        // stored settings.
        assertEquals(2, tileType.getSelectedItemPosition());
        assertEquals("Cross", tileType.getSelectedItem());
        tileType.setSelection(0);
        ((CheckBox) view.findViewById(R.id.settings_dialog_display_status_checkbox)).setChecked(false);
        // Cancel dismisses the dialog without storing, so the spinner and checkbox changes above
        // must not reach SettingsManager.
        click(view, R.id.settings_dialog_cancel_button);
        assertFalse(dialog.isAdded());
        assertEquals(SettingsManager.TILE_TYPE_CROSS, settings.getTileType());
        assertTrue(settings.isStatusBarEnabled());

        view = openSettings(activity).getView();
        ((Spinner) view.findViewById(R.id.settings_dialog_tile_type_spinner)).setSelection(1);
        ((CheckBox) view.findViewById(R.id.settings_dialog_display_status_checkbox)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.settings_dialog_display_background_checkbox)).setChecked(false);
        // Confirm stores position 1 as the Brick tile. The temporary-movable box was not touched,
        // so it keeps its default of true.
        click(view, R.id.settings_dialog_confirm_button);
        assertEquals(SettingsManager.TILE_TYPE_BRICK, settings.getTileType());
        assertFalse(settings.isStatusBarEnabled());
        assertFalse(settings.isBackgroundEnabled());
        assertTrue(settings.isTemporaryMovableEnabled());

        // A reopened dialog shows the stored values, not the defaults.
        view = openSettings(activity).getView();
        assertEquals(1, ((Spinner) view.findViewById(R.id.settings_dialog_tile_type_spinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) view.findViewById(R.id.settings_dialog_display_status_checkbox)).isChecked());
        assertTrue(((CheckBox) view.findViewById(R.id.settings_dialog_temporary_movable_checkbox)).isChecked());
    }

    @Test
    public void storedSettingsReachTheCanvas() {
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
        // All four settings are stored before the list starts, and the canvas must read them when
        // it is set up.
        settings.setTileType(SettingsManager.TILE_TYPE_BRICK);
        settings.setStatusBarEnabled(false);
        settings.setBackgroundEnabled(false);
        settings.setTemporaryMovableEnabled(false);
        ListActivity list = startList();
        click(row(list(list, 0), 0), R.id.list_item_draw_button);
        // The same intent is reused to build two canvases below.
        Intent draw = shadowOf(list).getNextStartedActivity();

        CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class, draw).setup().get();
        assertEquals(View.GONE, canvas.findViewById(R.id.canvas_activity_status_bar_pane).getVisibility());
        PixelCanvas pixelCanvas = canvas.findViewById(R.id.canvas_activity_canvas);
        assertFalse(pixelCanvas.isBackgroundMapVisible());
        assertFalse(pixelCanvas.isTemporaryMoveEnabled());
        Bitmap brick = BitmapFactory.decodeResource(canvas.getResources(), R.drawable.canvas_activity_tile1);
        // The brick tile is recognised by comparing the shade bitmap pixel by pixel with the tile1
        // drawable.
        assertTrue(((BitmapDrawable) pixelCanvas.getTileShadeDrawable()).getBitmap().sameAs(brick));

        // Settings changed after one canvas exists only take effect in a canvas built afterwards;
        // a solid tile gives no shade drawable.
        settings.setTileType(SettingsManager.TILE_TYPE_SOLID);
        settings.setStatusBarEnabled(true);
        canvas = Robolectric.buildActivity(CanvasActivity.class, draw).setup().get();
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.canvas_activity_status_bar_pane).getVisibility());
        assertNull(((PixelCanvas) canvas.findViewById(R.id.canvas_activity_canvas)).getTileShadeDrawable());
    }

    @Test
    public void clearResetsThePictureOnConfirmAndNothingOnCancel() {
        ListActivity activity = startList();
        Picture smile = TestApp.picture(TestApp.SMILE);
        // Keeps the untouched paint map JSON so the clear can be compared against it; replacing
        // the first -1 with 0 paints one cell.
        String unpainted = smile.getPaintMapJson();
        smile.setPaintMapJson(unpainted.replaceFirst("-1", "0"));
        smile.setCompletedPercent(25.0);
        smile.setTime(30);
        mPictures.update(smile);
        // The list was built before this update, so the page must be reloaded to show 25 %.
        TestApp.page(activity, 0).reload();
        TestApp.idle();

        // Uses the laid-out child view rather than the row helper, so visibility on screen can be
        // checked.
        View shown = list(activity, 0).getChildAt(0);
        Button clear = shown.findViewById(R.id.list_item_clear_button);
        // The clear button must be inside the visible area with its label on a single line.
        assertTrue(clear.getGlobalVisibleRect(new Rect()));
        assertEquals(1, clear.getLayout().getLineCount());
        click(shown, R.id.list_item_clear_button);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClearConfirmDialog");
        click(dialog.getView(), R.id.clear_picture_dialog_cancel_button);
        // After Cancel, the stored progress is unchanged.
        assertEquals(25.0, TestApp.picture(TestApp.SMILE).getCompletedPercent(), 0.0);

        File thumbnail = new File(activity.getFilesDir(), TestApp.SMILE + ".png");
        // Deleting the thumbnail first, with delete() returning true to prove it existed, shows
        // that the confirmed clear writes a new one.
        assertTrue(thumbnail.delete());
        click(row(list(activity, 0), 0), R.id.list_item_clear_button);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ClearConfirmDialog");
        click(dialog.getView(), R.id.clear_picture_dialog_confirm_button);
        assertFalse(dialog.isAdded());
        Picture cleared = TestApp.picture(TestApp.SMILE);
        // A confirmed clear resets percent and time to 0 and restores the unpainted map, and the
        // row shows 0 % without a manual reload.
        assertEquals(0.0, cleared.getCompletedPercent(), 0.0);
        assertEquals(0, cleared.getTime());
        assertEquals(unpainted, cleared.getPaintMapJson());
        assertEquals("0%", text(row(list(activity, 0), 0), R.id.list_item_completed_percent_text));
        assertTrue(thumbnail.isFile());
    }
}
