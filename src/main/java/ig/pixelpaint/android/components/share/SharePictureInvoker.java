/*
 * Shares a picture through the system share chooser. The picture is given directly or loaded by id
 * from the database during construction. invoke asks for external storage write permission and,
 * only once it is granted, writes the image to a PNG file and launches an ACTION_SEND chooser
 * carrying that file and a message with the picture's time.
 */
package ig.pixelpaint.android.components.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.utility.Formatters;
import ig.pixelpaint.android.components.utility.PermissionsRequestInvoker;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

public class SharePictureInvoker {
    private final Activity mActivity;
    private final Picture mPicture;

    public SharePictureInvoker(Activity activity, long pictureId) {
        mActivity = activity;
        mPicture = retrievePictureById(activity, pictureId);
    }

    public SharePictureInvoker(Activity activity, Picture picture) {
        mActivity = activity;
        mPicture = picture;
    }

    /**
     * The database is opened, read and closed before returning; an unknown id throws a
     * RuntimeException, so the id constructor fails instead of leaving mPicture null.
     */
    private static Picture retrievePictureById(Context context, long pictureId) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getReadableDatabase();
        PictureDAO dao = new PictureDAO(db);
        Picture picture = dao.findById(pictureId);
        database.close();

        if (picture != null) {
            return picture;
        }

        throw new RuntimeException("Picture not found");
    }

    public void invoke() {
        PermissionsRequestInvoker.PermissionsGrantedCallback permissionsGrantedCallback = new PermissionsRequestInvoker.PermissionsGrantedCallback() {
            @Override
            public void onGranted() {
                // save returns null when writing failed, and then no chooser is shown.
                String imagePath = new SharePictureSaver(mActivity, mPicture).save();

                if (imagePath != null) {
                    // The message resource contains the placeholder !TIME!, replaced with the
                    // picture's time as formatted by Formatters.createTimerString.
                    String shareText = mActivity.getString(R.string.list_activity_share_message).replace(
                            "!TIME!",
                            Formatters.createTimerString(mPicture.getTime())
                    );

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
                    mActivity.startActivity(Intent.createChooser(share, mActivity.getString(R.string.list_activity_share_dialog_title)));
                }
            }
        };

        PermissionsRequestInvoker
                .getInstance()
                .request(mActivity, permissionsGrantedCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
