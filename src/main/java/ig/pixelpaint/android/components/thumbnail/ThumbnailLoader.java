/*
 * Reads a picture's thumbnail from app-private storage, from the file named by its global id plus
 * .png, which is the name ThumbnailSaver writes.
 */
package ig.pixelpaint.android.components.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ig.pixelpaint.android.model.Picture;

import java.io.FileInputStream;

public class ThumbnailLoader {
    private final Context mContext;
    private final Picture mPicture;

    public ThumbnailLoader(Context context, Picture picture) {
        mContext = context;
        mPicture = picture;
    }

    /**
     * Returns null when the file is missing or cannot be decoded; exceptions are logged rather
     * than thrown, and the stream is closed either way.
     */
    public Bitmap load() {
        FileInputStream in = null;
        Bitmap result = null;

        try {
            in = mContext.openFileInput(mPicture.getGlobalId() + ".png");
            result = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("ThumbnailLoader", e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("ThumbnailLoader", e.getMessage());
            }
        }

        return result;
    }
}
