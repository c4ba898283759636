/*
 * Runtime permission requests go through one shared instance. request drops permissions that are
 * already held. If any remain, it stores the callback under a fresh request code before asking the
 * system. The activity must then forward onRequestPermissionsResult to handleResponse, which looks
 * up the code, runs the callback if all were granted and forgets the entry. Below Android M, or
 * when nothing is missing, the callback runs at once inside request.
 */
package ig.pixelpaint.android.components.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionsRequestInvoker {

    public interface PermissionsGrantedCallback {
        void onGranted();
    }

    private static final PermissionsRequestInvoker sInstance = new PermissionsRequestInvoker();

    /**
     * Last issued request code. Codes start at 1 and are shared by all callers, so pending
     * requests get distinct keys.
     */
    private int mRequestCode = 0;

    private static class RequestDescriptor {
        private final PermissionsGrantedCallback mCallback;
        private final String[] mPermissions;

        public RequestDescriptor(PermissionsGrantedCallback callback, String[] permissions) {
            mCallback = callback;
            mPermissions = permissions;
        }

        public PermissionsGrantedCallback getCallback() {
            return mCallback;
        }

        public String[] getPermissions() {
            return mPermissions;
        }
    }

    /**
     * Pending requests keyed by request code, holding the callback and the permissions actually
     * asked for.
     */
    private final HashMap<Integer, RequestDescriptor> mDescriptors = new HashMap<>();

    public static PermissionsRequestInvoker getInstance() {
        return sInstance;
    }

    private PermissionsRequestInvoker() {
    }

    private synchronized int getRequestCode() {
        return ++mRequestCode;
    }

    public void request(Activity activity, PermissionsGrantedCallback callback, String... permissions) {
        // Before M, permissions are granted at install, so no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
        } else {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            for (String permission : permissions) {
                int permissionResult = ContextCompat.checkSelfPermission(activity, permission);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            if (permissionsToRequest.size() == 0) {
                callback.onGranted();
            } else {
                int requestCode = getRequestCode();
                // Only the missing permissions are requested: if one of two is already granted,
                // the system asks for one.
                String[] permissionsToRequestArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                synchronized (mDescriptors) {
                    // Stored before the system request so the entry exists when the result
                    // arrives.
                    mDescriptors.put(requestCode, new RequestDescriptor(callback, permissionsToRequestArray));
                }
                ActivityCompat.requestPermissions(activity, permissionsToRequestArray, requestCode);
            }
        }
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult. Unknown codes are ignored.
     * The callback runs only when every result is granted; a denial, or an empty result from an
     * interrupted request, drops the descriptor without any notification.
     */
    public void handleResponse(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        RequestDescriptor rd = mDescriptors.get(requestCode);
        if (rd != null) {
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                rd.getCallback().onGranted();
            }
            synchronized (mDescriptors) {
                // Removed after the callback in both outcomes, so a repeated result for the same
                // code is ignored.
                mDescriptors.remove(requestCode);
            }
        }
    }

}
