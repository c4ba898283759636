/*
 * Checks that PermissionsRequestInvoker calls back only when a response with a matching request
 * code grants every permission. A denial, an empty result, or a stale code must not call back, and
 * a repeated response must not call back twice. A permission that is already held must call back
 * at once without a new request. The invoker is a shared instance, so each request replaces the
 * one that a response is matched against.
 */
package ig.pixelpaint.android.components.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequestInvokerTest {

    /**
     * Counts onGranted calls made through mCallback.
     */
    private int mGranted;

    private final PermissionsRequestInvoker.PermissionsGrantedCallback mCallback = new PermissionsRequestInvoker.PermissionsGrantedCallback() {
        @Override
        public void onGranted() {
            mGranted++;
        }
    };

    @Test
    public void runsTheCallbackOnlyWhenEveryPermissionIsGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsRequestInvoker invoker = PermissionsRequestInvoker.getInstance();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        invoker.request(activity, mCallback, storage);
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        invoker.handleResponse(denied.requestCode, denied.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial does not run the callback.
        assertEquals(0, mGranted);

        // An interrupted request comes back with no results, which grants nothing.
        invoker.request(activity, mCallback, storage);
        ShadowActivity.PermissionsRequest interrupted = shadowOf(activity).getLastRequestedPermission();
        invoker.handleResponse(interrupted.requestCode, interrupted.requestedPermissions, new int[0]);
        assertEquals(0, mGranted);

        invoker.request(activity, mCallback, storage);
        ShadowActivity.PermissionsRequest granted = shadowOf(activity).getLastRequestedPermission();
        // The response carries the code of the earlier denied request, so it must not match the
        // current one.
        invoker.handleResponse(denied.requestCode, granted.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, mGranted);
        invoker.handleResponse(granted.requestCode, granted.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The second identical response does not call back again, so the count stays 1.
        invoker.handleResponse(granted.requestCode, granted.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, mGranted);

        // A permission already held asks nothing and goes on at once.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        invoker.request(activity, mCallback, storage);
        assertEquals(2, mGranted);
        // The held permission calls back at once, so the last recorded request is still the
        // earlier one.
        assertEquals(granted.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
