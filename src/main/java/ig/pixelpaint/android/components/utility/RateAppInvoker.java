/*
 * Builds a market details link from the calling activity's own package name and starts a view
 * intent for it from that same activity.
 */
package ig.pixelpaint.android.components.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store app.
 */
public class RateAppInvoker {
    private final Activity mActivity;

    public RateAppInvoker(Activity activity) {
        mActivity = activity;
    }

    public void invoke() {
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
