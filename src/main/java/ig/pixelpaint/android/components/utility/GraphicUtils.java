package ig.pixelpaint.android.components.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class GraphicUtils {

    /**
     * Decodes an image from the app's assets, e.g. "cartoons/01.png".
     */
    public static Bitmap readAssetBitmap(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Scales both sides by the ratio, rounded and at least 1 px: 4000x3000 at 0.05 gives 200x150.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, float ratio) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * True when a bitmap of this size and config fits in the heap still free to this process.
     */
    public static boolean canAllocateBitmap(Bitmap.Config config, int width, int height) {
        int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4 : 2;
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return (long) width * height * bytesPerPixel < free;
    }
}
