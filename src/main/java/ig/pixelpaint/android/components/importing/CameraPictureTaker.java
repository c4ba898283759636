/*
 * Asks a camera app to write a photo into a given file path. It first creates the empty file, then
 * hands the camera a FileProvider content URI for that file, using the app's package name plus
 * ".fileprovider" as authority. The caller later checks onActivityResult with isActivityResult and
 * reads the photo through getContentUri.
 */
package ig.pixelpaint.android.components.importing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class CameraPictureTaker {
    private static final int DEFAULT_REQUEST = 1001;

    private final Activity mActivity;
    private final String mFilePath;
    private final int mRequest;
    /**
     * Stays null until takePicture finds an app that handles the capture intent.
     */
    private Uri mContentUri;

    public CameraPictureTaker(Activity activity, String filePath) {
        this(activity, filePath, DEFAULT_REQUEST);
    }

    public CameraPictureTaker(Activity activity, String filePath, int request) {
        mActivity = activity;
        mFilePath = filePath;
        mRequest = request;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    private void createImageFile() {
        try {
            // createNewFile returns false when the path already exists, so the path must be new.
            boolean created = new File(mFilePath).createNewFile();
            if (!created)
                throw new RuntimeException("Could not create picture file");
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void takePicture() {
        createImageFile();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app, the file is still created but no activity starts and the URI stays
        // null.
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = new File(mFilePath);
            String authority =
                    mActivity.getApplicationContext().getPackageName() + ".fileprovider";
            mContentUri =
                    FileProvider.getUriForFile(mActivity.getApplicationContext(), authority, photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mContentUri);
            mActivity.startActivityForResult(takePictureIntent, mRequest);
        }
    }

    /**
     * The intent data is not used, because the photo is written to the EXTRA_OUTPUT URI.
     */
    public boolean isActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == mRequest && resultCode == Activity.RESULT_OK;
    }
}
