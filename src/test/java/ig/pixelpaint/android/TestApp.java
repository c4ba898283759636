package ig.pixelpaint.android;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import ig.pixelpaint.android.activities.SplashActivity;
import ig.pixelpaint.android.fragments.PictureListFragment;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that start the app the way the launcher does and read what its screens show.
 */
public class TestApp {

    public static final String SMILE = "a33dbde1-bc3b-4745-81b6-030d6e7a25d8";
    public static final String CAT = "45d12604-929f-4d29-b5f4-f5bb7ff51d2f";

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the launcher activity through its delayed seeding.
     */
    public static void seed() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(Duration.ofSeconds(3));
    }

    public static PictureDAO pictures() {
        return new PictureDAO(new Database(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    public static Picture picture(String globalId) {
        return pictures().findByGlobalId(globalId);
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
