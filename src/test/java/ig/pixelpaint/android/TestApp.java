package ig.pixelpaint.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import ig.pixelpaint.android.activities.SplashActivity;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapSerializer;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.fragments.PictureListFragment;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.model.PredefinedCategories;
import ig.pixelpaint.android.persistence.CategoryDAO;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that start the app the way the launcher does and read what its screens show.
 */
public class TestApp {

    public static final String SMILE = "a33dbde1-bc3b-4745-81b6-030d6e7a25d8";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the launcher activity through its delayed seeding; the list it starts is left to the test.
     */
    public static void seed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Duration.ofSeconds(3));
        nextStartedActivity(splash);
    }

    /**
     * Waits up to a minute for the activity to start another, as work off the main thread may
     * post it, running the main looper meanwhile.
     */
    public static Intent nextStartedActivity(Activity activity) {
        for (int i = 0; i < 1200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            LockSupport.parkNanos(50_000_000L);
            idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    public static PictureDAO pictures() {
        return new PictureDAO(new Database(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    public static Picture picture(String globalId) {
        return pictures().findByGlobalId(globalId);
    }

    /**
     * Stores the picture painted right in every cell but (0,0), at the given time.
     */
    public static void paintAllButFirstCell(Picture picture, int time) {
        ColorMap colors = new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
        PaintMap paint = new JSONStringPaintMapBuilder(picture.getPaintMapJson()).build();
        for (int y = 0; y < colors.getHeight(); y++) {
            for (int x = 0; x < colors.getWidth(); x++) {
                if (x + y > 0) {
                    paint.setColorIndex(x, y, colors.getColorIndex(x, y));
                }
            }
        }
        picture.setPaintMapJson(new JSONStringPaintMapSerializer(paint).serialize());
        picture.setTime(time);
        pictures().update(picture);
    }

    /**
     * The pictures of the Camera category, newest first.
     */
    public static List<Picture> cameraPictures() {
        Database database = new Database(RuntimeEnvironment.getApplication());
        long camera = new CategoryDAO(database.getReadableDatabase()).findByGlobalId(PredefinedCategories.CAMERAS_GLOBAL_ID).getId();
        return new PictureDAO(database.getReadableDatabase()).listByCategoryId(camera);
    }

    /**
     * A picture of two colour halves, left and right, encoded as the format says.
     */
    public static byte[] image(int width, int height, Bitmap.CompressFormat format, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * The page fragment of a tab, found the way ListActivity finds it.
     */
    public static PictureListFragment page(FragmentActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.list_activity_pager);
        return (PictureListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    public static ListView list(FragmentActivity activity, int position) {
        return page(activity, position).getView().findViewById(R.id.picture_list_fragment_list);
    }

    /**
     * Binds row i of the list through its adapter.
     */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    public static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }
}
