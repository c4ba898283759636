/*
 * Builds a three-cell, one-row picture and renders it through BufferedPictureFactory under each
 * tile type, checking pixels in the unpainted, right and wrong cells. Each cell is 10 px, so the
 * bitmap is 30 × 10. The factory takes its settings when create() is called, so changing
 * SettingsManager between calls changes the next bitmap. Unpainted cells show a faint hint of
 * their target colour unless the background is turned off; right cells show their colour, and
 * wrong cells are red.
 */
package ig.pixelpaint.android.components;

import android.graphics.Bitmap;
import android.graphics.Color;

import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.ColorMapPaintMapBuilder;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.maps.PixelMatrixColorMapBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class BufferedPictureFactoryTest {

    /**
     * 0xC8 is 200 on the blue channel, as is the green one below.
     */
    private static final int BLUE = 0xFF0000C8;
    private static final int GREEN = 0xFF00C800;

    @Test
    public void drawsUnpaintedRightAndWrongCellsWithTheTileShadeOfTheSettings() {
        // Cells: (0,0) unpainted, (1,0) painted right, (2,0) painted wrong.
        ColorMap colorMap = new PixelMatrixColorMapBuilder(new int[][]{{BLUE, GREEN, BLUE}}).build();
        PaintMap paintMap = new ColorMapPaintMapBuilder(colorMap).build();
        // Colour index 1 is GREEN, so cell (1,0) becomes right and cell (2,0), whose target is
        // BLUE, becomes wrong.
        paintMap.setColorIndex(1, 0, 1);
        paintMap.setColorIndex(2, 0, 1);
        SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
        BufferedPictureFactory factory = new BufferedPictureFactory(RuntimeEnvironment.getApplication(), colorMap, paintMap);

        settings.setTileType(SettingsManager.TILE_TYPE_SOLID);
        Bitmap solid = factory.create();
        assertEquals(30, solid.getWidth());
        assertEquals(10, solid.getHeight());
        // A quarter of blue over white.
        int hint = solid.getPixel(5, 5);
        // A quarter of blue (0, 0, 200) over white gives red 255 × 0.75 ≈ 191 and blue 200 × 0.25
        // + 255 × 0.75 ≈ 241, within ±2.
        assertEquals(192, Color.red(hint), 2);
        assertEquals(241, Color.blue(hint), 2);
        // A solid tile fills the whole cell, down to its bottom row at y = 9.
        assertEquals(GREEN, solid.getPixel(15, 9));
        assertEquals(Color.RED, solid.getPixel(25, 5));

        settings.setBackgroundEnabled(false);
        settings.setTileType(SettingsManager.TILE_TYPE_BRICK);
        Bitmap brick = factory.create();
        // With the background off, the unpainted cell is plain white. The brick shade darkens the
        // bottom of the right cell but not its top row, while the wrong cell stays fully red.
        assertEquals(Color.WHITE, brick.getPixel(5, 5));
        assertEquals(GREEN, brick.getPixel(15, 1));
        assertNotEquals(GREEN, brick.getPixel(15, 9));
        assertEquals(Color.RED, brick.getPixel(25, 9));

        settings.setTileType(SettingsManager.TILE_TYPE_CROSS);
        Bitmap cross = factory.create();
        // The cross shade covers the centre of the right cell while its corner at (11,1) stays
        // green.
        assertNotEquals(GREEN, cross.getPixel(15, 5));
        assertEquals(GREEN, cross.getPixel(11, 1));
    }
}
