/*
 * Feeds image bytes to ImportPictureSaver through content URIs registered on the Robolectric
 * content resolver, then reads back the newest Camera picture. It checks that the longer side is
 * scaled to the requested size and that an unnamed picture is named by its size. It also checks
 * that the colour map is turned by the EXIF orientation and that a many-coloured image is reduced
 * to at most 18 colours.
 */
package ig.pixelpaint.android.components.importing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.media.ExifInterface;

import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.model.Picture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportPictureSaverTest {

    /**
     * Gives each import its own URI, so no earlier stream supplier is overwritten.
     */
    private int mUris;

    @Before
    public void setUp() {
        TestApp.seed();
    }

    private Picture save(byte[] image, String name, int size) {
        Uri uri = Uri.parse("content://media/external/images/media/" + (++mUris));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        // A later clock makes this import the newest one of the Camera category.
        TestApp.idle(Duration.ofSeconds(1));
        new ImportPictureSaver(RuntimeEnvironment.getApplication(), uri, name, size).save();
        // Relies on the Camera list being newest first, which the one-second idle above ensures
        // for this import.
        return TestApp.cameraPictures().get(0);
    }

    private static boolean isRed(int color) {
        // The test is loose because JPEG compression shifts colours away from pure red and blue.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void scalesTheLongerSideToTheSizeAndNamesAnUnnamedPictureBySize() {
        Picture portrait = save(TestApp.image(60, 120, Bitmap.CompressFormat.PNG, Color.RED, Color.BLUE), "", 50);
        // 60 × 120 with size 50: the longer side 120 becomes 50, so the shorter side becomes 60 ×
        // 50 / 120 = 25.
        assertEquals(25, portrait.getWidth());
        assertEquals(50, portrait.getHeight());
        // With an empty name, both language names become the size text.
        assertEquals("25x50", portrait.getEnName());
        assertEquals("25x50", portrait.getRuName());

        Picture landscape = save(TestApp.image(120, 60, Bitmap.CompressFormat.PNG, Color.RED, Color.BLUE), "Wide", 50);
        assertEquals(50, landscape.getWidth());
        assertEquals(25, landscape.getHeight());
        assertEquals("Wide", landscape.getEnName());
    }

    private ColorMap saveWithOrientation(int orientation) throws Exception {
        File jpeg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(TestApp.image(40, 20, Bitmap.CompressFormat.JPEG, Color.RED, Color.BLUE));
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        // ExifInterface rewrites the orientation tag in the JPEG file, and the file's bytes are
        // then imported.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
        exif.saveAttributes();
        // A size of 40 equals the longer side, so the 40 × 20 photo keeps its size before
        // rotation.
        Picture picture = save(Files.readAllBytes(jpeg.toPath()), "Photo", 40);
        return new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
    }

    @Test
    public void turnsTheColourMapByTheExifOrientation() throws Exception {
        // The photo is red on its left half and blue on its right half.
        ColorMap normal = saveWithOrientation(ExifInterface.ORIENTATION_NORMAL);
        assertEquals(40, normal.getWidth());
        assertTrue(isRed(normal.getColor(normal.getColorIndex(0, 0))));

        ColorMap quarter = saveWithOrientation(ExifInterface.ORIENTATION_ROTATE_90);
        // A quarter turn swaps the sides to 20 × 40 and moves the red left half to the top, so
        // (0,0) is red and the bottom-left (0,39) is not.
        assertEquals(20, quarter.getWidth());
        assertEquals(40, quarter.getHeight());
        assertTrue(isRed(quarter.getColor(quarter.getColorIndex(0, 0))));
        assertFalse(isRed(quarter.getColor(quarter.getColorIndex(0, 39))));

        ColorMap half = saveWithOrientation(ExifInterface.ORIENTATION_ROTATE_180);
        assertEquals(40, half.getWidth());
        // A half turn puts red on the right, so (0,0) is blue and (39,0) is red.
        assertFalse(isRed(half.getColor(half.getColorIndex(0, 0))));
        assertTrue(isRed(half.getColor(half.getColorIndex(39, 0))));

        ColorMap threeQuarters = saveWithOrientation(ExifInterface.ORIENTATION_ROTATE_270);
        // Three quarters moves the left half to the bottom, so (0,0) is blue and (0,39) is red.
        assertEquals(40, threeQuarters.getHeight());
        assertFalse(isRed(threeQuarters.getColor(threeQuarters.getColorIndex(0, 0))));
        assertTrue(isRed(threeQuarters.getColor(threeQuarters.getColorIndex(0, 39))));
    }

    @Test
    public void reducesAManyColouredImageToAtMost18Colours() {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 30; x++) {
                // Red and green step by 8 and blue by 4 per cell, so most of the 900 pixels
                // differ.
                bitmap.setPixel(x, y, Color.rgb(x * 8, y * 8, (x + y) * 4));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        // A size of 30 matches the bitmap, so only the colour reduction is being tested.
        ColorMap colorMap = new JSONStringColorMapBuilder(save(png.toByteArray(), "Gradient", 30).getColorMapJson()).build();
        assertTrue(colorMap.getColorCount() > 1);
        assertTrue(colorMap.getColorCount() <= 18);
    }
}
