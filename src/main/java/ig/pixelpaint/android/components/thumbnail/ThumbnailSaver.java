/*
 * Renders a thumbnail with ThumbnailFactory and stores it as a PNG in app-private storage under
 * the picture's global id, where ThumbnailLoader looks for it.
 */
package ig.pixelpaint.android.components.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import ig.pixelpaint.android.model.Picture;

import java.io.FileOutputStream;

public class ThumbnailSaver {
    private final Context mContext;
    private final Picture mPicture;

    public ThumbnailSaver(Context context, Picture picture) {
        mContext = context;
        mPicture = picture;
    }

    public void save() {
        Bitmap thumbnail = new ThumbnailFactory(mContext, mPicture).create();
        FileOutputStream out = null;

        try {
            // MODE_PRIVATE replaces any existing file with this name, so saving again overwrites
            // the previous thumbnail.
            out = mContext.openFileOutput(mPicture.getGlobalId() + ".png", Context.MODE_PRIVATE);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures are only logged; save gives the caller no sign that the thumbnail was not
            // written.
            Log.e("ThumbnailSaver", e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.e("ThumbnailSaver", e.getMessage());
            }
        }
    }
}
