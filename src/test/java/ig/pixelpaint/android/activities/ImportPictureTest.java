/*
 * Drives ListActivity's picture import from start to finish. The camera button opens the source
 * dialog, the chosen source's intent-for-result is answered by hand, and the settings dialog is
 * confirmed. AsyncTask work is routed into mBackground instead of running, so confirmSettings can
 * see the busy dialog, run the single queued task on the test thread, and idle the looper for its
 * result to post back. Each import is checked in the camera tab at position 2 and in the Camera
 * category.
 */
package ig.pixelpaint.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.model.Picture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportPictureTest {

    /**
     * Holds the AsyncTask work caught by the overridden executor; nothing imports until a test
     * runs an entry.
     */
    private final List<Runnable> mBackground = new ArrayList<>();
    private ListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The support FileProvider keeps its roots in a static map, while each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is cleared through reflection.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // This is set before seeding and before the activity starts, so every AsyncTask run
        // afterwards lands in mBackground instead of executing.
        ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
        TestApp.seed();
        mActivity = Robolectric.buildActivity(ListActivity.class).setup().get();
    }

    private ShadowActivity.IntentForResult chooseSource(int item) {
        TestApp.click(mActivity.getWindow().getDecorView(), R.id.list_activity_camera_button);
        // The import source dialog, found by the tag the activity shows it under.
        DialogFragment choice = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ImportPictureDialog");
        ListView items = ((AlertDialog) choice.getDialog()).getListView();
        // There are two sources: camera at 0 and gallery at 1.
        assertEquals(2, items.getCount());
        // The position and id passed are both the item index, matching the array-backed list.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        TestApp.idle();
        // Returns the camera or gallery intent the activity started for a result.
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    /**
     * Confirms the import settings and runs the import the way ListActivity starts it.
     */
    private void confirmSettings(String name, int size) {
        DialogFragment settings = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("ImportPictureSettingsDialog");
        View view = settings.getView();
        SeekBar seek = view.findViewById(R.id.import_picture_settings_dialog_size_seek);
        // The size is progress + 50, so the default progress of 150 shows as 200.
        assertEquals(150, seek.getProgress());
        assertEquals("Size: 200", ((TextView) view.findViewById(R.id.import_picture_settings_dialog_size_text)).getText().toString());
        ((EditText) view.findViewById(R.id.import_picture_settings_dialog_name_edit)).setText(name);
        // For example, a size of 80 sets a progress of 30.
        seek.setProgress(size - 50);
        TestApp.click(view, R.id.import_picture_settings_dialog_confirm_button);

        // The busy dialog is up while exactly one import task waits.
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("BusyDialog"));
        assertEquals(1, mBackground.size());
        // Running the task on the test thread and then idling delivers its result to the main
        // thread, which removes the busy dialog.
        mBackground.remove(0).run();
        TestApp.idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("BusyDialog"));
    }

    private void assertCameraTabShows(String name, String size) {
        TabLayout tabs = mActivity.findViewById(R.id.list_activity_tabs);
        // After an import, the camera tab is selected and the new picture is row 0.
        assertEquals(2, tabs.getSelectedTabPosition());
        View row = TestApp.row(TestApp.list(mActivity, 2), 0);
        assertEquals(name, ((TextView) row.findViewById(R.id.list_item_name_text)).getText().toString());
        assertEquals(size, ((TextView) row.findViewById(R.id.list_item_size_text)).getText().toString());
    }

    @Test
    public void importsACameraPhotoIntoTheCameraTab() throws Exception {
        // A fake camera activity with a default-category IMAGE_CAPTURE filter gives the capture
        // intent a handler to resolve to.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        ShadowPackageManager packageManager = shadowOf(mActivity.getPackageManager());
        packageManager.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(camera, filter);

        ShadowActivity.IntentForResult capture = chooseSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // 1001 is the camera request code; the gallery uses 1002.
        assertEquals(1001, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ig.pixelpaint.android.fileprovider", output.getAuthority());
        // The FileProvider path's last segment names the file in the external Pictures folder, and
        // that file already exists before the camera is launched.
        File photo = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(photo.isFile());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 160x120 JPEG in place of what the camera would save.
            out.write(TestApp.image(160, 120, Bitmap.CompressFormat.JPEG, Color.RED, Color.BLUE));
        }

        // The result carries no data, so the import reads the photo from that file.
        shadowOf(mActivity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TestApp.idle();
        confirmSettings("Sunset", 80);

        // 80x60 is the 160x120 photo halved, 80 / 160.
        assertCameraTabShows("Sunset", "80x60");
        Picture picture = TestApp.cameraPictures().get(0);
        assertEquals(0.0, picture.getCompletedPercent(), 0.0);
        // The imported pixels are stored as a PNG named after the picture's global id in internal
        // storage.
        assertTrue(new File(mActivity.getFilesDir(), picture.getGlobalId() + ".png").isFile());
    }

    @Test
    public void importsAGalleryImageAndNothingWhenTheGalleryIsCancelled() {
        ShadowActivity.IntentForResult cancelled = chooseSource(1);
        // A cancelled gallery pick shows no settings dialog and adds no picture.
        shadowOf(mActivity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("ImportPictureSettingsDialog"));
        assertTrue(TestApp.cameraPictures().isEmpty());

        ShadowActivity.IntentForResult choose = chooseSource(1);
        assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
        assertEquals("image/*", choose.intent.getType());
        assertEquals(1002, choose.requestCode);
        Uri image = Uri.parse("content://media/external/images/media/7");
        final byte[] png = TestApp.image(100, 200, Bitmap.CompressFormat.PNG, Color.GREEN, Color.YELLOW);
        // The content URI serves fresh PNG bytes each time it is opened.
        shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));

        // The chosen image's URI comes back as the result's data.
        shadowOf(mActivity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(image));
        TestApp.idle();
        // An empty name is confirmed, and the size is left at its default of 200.
        confirmSettings("", 200);

        // With no name given, the picture's dimensions are used as its name, and at size 200 the
        // 100x200 image keeps its size.
        assertCameraTabShows("100x200", "100x200");
        // Only the second pick imported, so the category holds a single picture.
        assertEquals(1, TestApp.cameraPictures().size());
    }
}
