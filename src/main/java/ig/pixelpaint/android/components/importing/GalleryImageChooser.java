/*
 * Opens the system content picker for any image type and captures the chosen item's URI when a
 * matching successful result comes back.
 */
package ig.pixelpaint.android.components.importing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GalleryImageChooser {
    private static final int DEFAULT_REQUEST = 1001;

    private final Activity mActivity;
    private final int mRequest;
    /**
     * Set only by a successful isActivityResult whose intent carries data; otherwise it keeps its
     * previous value.
     */
    private Uri mContentUri;

    public GalleryImageChooser(Activity activity) {
        this(activity, DEFAULT_REQUEST);
    }

    public GalleryImageChooser(Activity activity, int request) {
        mActivity = activity;
        mRequest = request;
    }

    public void choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, mRequest);
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    /**
     * Must be called from onActivityResult before getContentUri for the chosen image to be
     * available.
     */
    public boolean isActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isActivityResult = (requestCode == mRequest && resultCode == Activity.RESULT_OK);
        if (isActivityResult) {
            if (data != null)
                mContentUri = data.getData();
        }
        return isActivityResult;
    }
}
