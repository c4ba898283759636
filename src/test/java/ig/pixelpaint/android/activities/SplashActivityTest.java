/*
 * Starts the splash screen and checks that it waits for background seeding, not only for its
 * three-second delay, before opening the list. It then checks what seeding left behind: 3
 * categories, 32 pictures, and one PNG thumbnail per picture named by global id. Seeding again
 * must keep a picture's progress and add no duplicates.
 */
package ig.pixelpaint.android.activities;

import android.content.Intent;
import android.widget.ImageView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.CategoryDAO;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void seedsCategoriesPicturesAndThumbnailsThenOpensTheList() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ImageView logo = splash.get().findViewById(R.id.splash_activity_logo);
        // The logo is laid out at 320 × 320.
        assertEquals(320, logo.getLayoutParams().width);
        assertEquals(320, logo.getLayoutParams().height);

        // The seeding runs off the main thread: while the test holds the assets, no picture can be
        // read, yet the main looper goes on past the 3 s.
        synchronized (splash.get().getAssets()) {
            // 2900 + 200 = 3100 ms is past the 3 s mark, yet nothing may start while seeding is
            // held back by the lock.
            TestApp.idle(Duration.ofMillis(2900));
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
            TestApp.idle(Duration.ofMillis(200));
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
        }

        // Once the lock is released, seeding can finish and the list activity is started.
        Intent next = TestApp.nextStartedActivity(splash.get());
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());

        Database database = new Database(RuntimeEnvironment.getApplication());
        assertEquals(3, new CategoryDAO(database.getReadableDatabase()).list().size());
        PictureDAO pictureDAO = new PictureDAO(database.getWritableDatabase());
        List<Picture> pictures = pictureDAO.list();
        assertEquals(32, pictures.size());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (Picture picture : pictures) {
            // Every picture must have its thumbnail saved under its global id with a .png suffix
            // in the files directory.
            assertTrue(new File(files, picture.getGlobalId() + ".png").isFile());
        }

        Picture panda = pictureDAO.findByGlobalId("373105e1-12c0-470e-b091-fb13133d7c4a");
        assertEquals(24, panda.getWidth());
        // Stores progress (42 % and 77 s) so that re-seeding can be shown to keep it.
        panda.setCompletedPercent(42.0);
        panda.setTime(77);
        pictureDAO.update(panda);

        TestApp.seed();

        Picture again = pictureDAO.findByGlobalId("373105e1-12c0-470e-b091-fb13133d7c4a");
        assertEquals(42.0, again.getCompletedPercent(), 0.0);
        assertEquals(77, again.getTime());
        // Re-seeding updates in place: the progress survives and the count stays at 32.
        assertEquals(32, pictureDAO.list().size());
    }
}
