/*
 * Turns an image at a content URI into a new, unpainted picture in the database. It reads EXIF
 * orientation, decodes and scales the image so its longer side equals mPictureSize, and reduces it
 * to an 18-colour palette index matrix. From that it builds a colour map rotated upright and an
 * empty paint map from it. It then stores both as JSON in a new Picture under the predefined
 * cameras category and writes a thumbnail. Any failure along the way surfaces as a
 * RuntimeException.
 */
package ig.pixelpaint.android.components.importing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.media.ExifInterface;

import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.ColorMapPaintMapBuilder;
import ig.pixelpaint.android.components.maps.ColorMapRotator;
import ig.pixelpaint.android.components.maps.JSONStringColorMapSerializer;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapSerializer;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.maps.PixelMatrixColorMapBuilder;
import ig.pixelpaint.android.components.palette.BitmapReader;
import ig.pixelpaint.android.components.palette.PaletteIndexer;
import ig.pixelpaint.android.components.thumbnail.ThumbnailSaver;
import ig.pixelpaint.android.components.utility.GraphicUtils;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.model.PredefinedCategories;
import ig.pixelpaint.android.persistence.CategoryDAO;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

import java.io.InputStream;
import java.util.UUID;

public class ImportPictureSaver {
    private final Context mContext;
    private final Uri mContentUri;
    private final String mPictureName;
    /**
     * Target length in cells of the longer side of the imported picture.
     */
    private final int mPictureSize;

    public ImportPictureSaver(Context context, Uri contentUri, String pictureName, int pictureSize) {
        mContext = context;
        mContentUri = contentUri;
        mPictureName = pictureName;
        mPictureSize = pictureSize;
    }

    public void save() {
        int orientation;

        InputStream stream = null;
        try {
            stream = mContext.getContentResolver().openInputStream(mContentUri);

            // Reading EXIF consumes the stream, so a second stream is opened below for decoding.
            ExifInterface exif = new ExifInterface(stream);
            // Defaults to normal orientation when the tag is missing.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        finally {
            if (stream != null)
                try {
                    stream.close();
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
        }

        stream = null;
        try {
            stream = mContext.getContentResolver().openInputStream(mContentUri);
            Bitmap importedPicture = BitmapFactory.decodeStream(stream);

            float resizeRatio;
            // The longer side sets the ratio. For example, a 4000x3000 image with a size of 64
            // gives 64/4000 = 0.016, which scales it to 64x48.
            if (importedPicture.getWidth() > importedPicture.getHeight())
                resizeRatio = (float) mPictureSize / importedPicture.getWidth();
            else
                resizeRatio = (float) mPictureSize / importedPicture.getHeight();

            BitmapReader reader = new BitmapReader(GraphicUtils.getResizedBitmap(importedPicture, resizeRatio));
            int[][] originalPicture = reader.read();
            // The image is quantised to 18 palette entries, so the colour map uses indices into
            // that reduced palette.
            PaletteIndexer indexer = new PaletteIndexer(originalPicture, 18);
            int[][] reducedPalettePicture = indexer.index();

            ColorMap colorMap = new PixelMatrixColorMapBuilder(reducedPalettePicture).build();
            // Rotation is applied to the colour map after quantising, so a 90 or 270 degree turn
            // swaps width and height. Any other orientation value, including mirrored ones, leaves
            // the map as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                colorMap = new ColorMapRotator(colorMap, ColorMapRotator.ANGLE_90_CW).build();
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                colorMap = new ColorMapRotator(colorMap, ColorMapRotator.ANGLE_180_CW).build();
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                colorMap = new ColorMapRotator(colorMap, ColorMapRotator.ANGLE_270_CW).build();

            // The paint map is derived from the final, rotated colour map so that both have the
            // same dimensions.
            PaintMap paintMap = new ColorMapPaintMapBuilder(colorMap).build();

            String name = mPictureName;
            // Only an empty name is replaced, using the rotated size, for example "48x64". A null
            // name is kept.
            if ("".equals(name))
                name = colorMap.getWidth() + "x" + colorMap.getHeight();

            Picture picture = new Picture();
            // Each import gets a fresh random global id, the same name in both language fields,
            // zero progress and zero time.
            picture.setGlobalId(UUID.randomUUID().toString());
            picture.setEnName(name);
            picture.setRuName(name);
            picture.setWidth(colorMap.getWidth());
            picture.setHeight(colorMap.getHeight());
            picture.setColorMapJson(new JSONStringColorMapSerializer(colorMap).serialize());
            picture.setPaintMapJson(new JSONStringPaintMapSerializer(paintMap).serialize());
            picture.setCompletedPercent(0.0);
            picture.setTime(0);
            picture.setLastModified(System.currentTimeMillis());

            Database database = new Database(mContext);
            try {
                CategoryDAO categoryDAO = new CategoryDAO(database.getReadableDatabase());
                // The cameras category must already exist, since its id is read straight from the
                // lookup result.
                picture.setCategoryId(categoryDAO.findByGlobalId(PredefinedCategories.CAMERAS_GLOBAL_ID).getId());

                new PictureDAO(database.getWritableDatabase()).add(picture);
            }
            finally {
                // The database is closed before the thumbnail is written, so ThumbnailSaver works
                // from the Picture object it is given.
                database.close();
            }

            new ThumbnailSaver(mContext, picture).save();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        finally {
            if (stream != null)
                try {
                    stream.close();
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
        }
    }
}
