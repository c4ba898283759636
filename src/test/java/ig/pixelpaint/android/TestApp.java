package ig.pixelpaint.android;

import android.os.Looper;

import ig.pixelpaint.android.activities.SplashActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that start the app the way the launcher does.
 */
public class TestApp {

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
}
