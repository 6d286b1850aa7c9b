/*
 * Checks the shared art and maths helpers of ImageLoader: that a sprite sheet is cut into the
 * expected frames and a palette image comes out at the expected size, that sin and cos return
 * whole numbers scaled by 256 and atan2 turns them back into degrees, and that distance, the two
 * random helpers and the index sort keep their ranges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** Sprite cutting, palette images and the fixed-point maths. */
public class ImageLoaderTest {

    @Test
    public void spritesAreCutIntoFrames() {
        Harness.start();
        // The two counts multiply to the raw frame count, 6 × 2 = 12, and each frame measures 40 ×
        // 28.
        Sprite flags = ImageLoader.loadSprite("/vlajkyUp.png", 6, 2);
        assertEquals(40, flags.getWidth());
        assertEquals(28, flags.getHeight());
        assertEquals(12, flags.getRawFrameCount());
        Image figure = ImageLoader.loadPaletteImage("/3.pal", "/b1.p", 66);
        assertEquals(28, figure.getWidth());
        assertEquals(48, figure.getHeight());
    }

    @Test
    public void sinCosAreFixedPointTimes256() {
        assertEquals(0, ImageLoader.sin(0));
        assertEquals(256, ImageLoader.sin(90));
        assertEquals(-256, ImageLoader.cos(180));
        // cos 45° is about 0.7071, and 0.7071 × 256 ≈ 181; sin(-30) = -128 shows that negative
        // angles are accepted.
        assertEquals(181, ImageLoader.cos(45));
        assertEquals(-128, ImageLoader.sin(-30));
    }

    @Test
    public void atan2InvertsSinCos() {
        assertEquals(0, ImageLoader.atan2(0, 10));
        assertEquals(90, ImageLoader.atan2(10, 0));
        assertEquals(180, ImageLoader.atan2(0, -10));
        assertEquals(270, ImageLoader.atan2(-10, 0));
        for (int a = 0; a < 360; a += 7) {
            // The round trip may drift by one degree because sin and cos are rounded to whole
            // units.
            int d = ImageLoader.atan2(ImageLoader.sin(a), ImageLoader.cos(a));
            assertTrue(a + " -> " + d, Math.abs(d - a) <= 1);
        }
    }

    @Test
    public void distanceRandomAndSort() {
        assertEquals(5, ImageLoader.distance(1, 1, 4, 5));
        for (int i = 0; i < 200; i++) {
            int r = ImageLoader.random(3);
            int o = ImageLoader.randomOffset(4);
            assertTrue(r >= 0 && r < 3 && o >= -4 && o <= 4);
        }
        int[] order = {0, 1, 2, 3, 4};
        int[] key = {50, 10, 40, 10, 0};
        // The keys sort ascending into order, both ends of the range included: key 0 (index 4)
        // comes first, 40 (index 2) fourth and 50 (index 0) last, while key itself stays
        // unchanged.
        ImageLoader.sortByKey(order, key, 0, 4);
        assertEquals(4, order[0]);
        assertEquals(2, order[3]);
        assertEquals(0, order[4]);
        assertEquals(50, key[0]);
    }
}
