/*
 * Renders a picture with BufferedPictureFactory and writes it as a PNG under a random UUID name in
 * the app's external Pictures directory, returning the full path, or null if opening or writing
 * the file fails.
 */
package ig.pixelpaint.android.components.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import ig.pixelpaint.android.components.BufferedPictureFactory;
import ig.pixelpaint.android.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class SharePictureSaver {
    private final Context mContext;
    private final Picture mPicture;

    public SharePictureSaver(Context context, Picture picture) {
        mContext = context;
        mPicture = picture;
    }

    public String save() {
        Bitmap picture = new BufferedPictureFactory(mContext, mPicture).create();
        String fileName = UUID.randomUUID().toString();
        // This lookup runs before the try block, so an exception here reaches the caller instead
        // of producing null.
        String path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String fullPath = path + File.separator + fileName + ".png";
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(fullPath);
            // PNG is lossless, so the quality value 100 does not affect the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("SharePictureSaver", e.getMessage());
            fullPath = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("SharePictureSaver", e.getMessage());
            }
        }

        return fullPath;
    }
}
