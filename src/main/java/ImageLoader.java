/*
 * Static helpers shared by the game: resource loading that turns any failure into a
 * RuntimeException carrying the path, x256 fixed-point trigonometry in degrees, a distance
 * function, one shared Random and an index sort.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class ImageLoader {

    private static SpriteLoader spriteLoader = new SpriteLoader();
    private static Random random = new Random();

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            throw new RuntimeException(path);
        }
    }

    // A sheet of cols x rows frames
    static Sprite loadSprite(String path, int cols, int rows) {
        Image image = loadImage(path);
        // Frame size is the image size divided by the grid; for example, a 96x32 sheet with 3
        // columns and 1 row gives 32x32 frames.
        return new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
    }

    // The first image of the .p file pix coloured with the first n bytes (n / 3 colours) of the palette pal
    static Image loadPaletteImage(String pal, String pix, int n) {
        return spriteLoader.loadImages(pix, spriteLoader.readResource(pal, n))[0];
    }

    static void reset() {
        spriteLoader = new SpriteLoader();
    }

    static void init() {
        random = new Random();
    }

    // Degrees, fixed point x256
    static int sin(long deg) {
        // Rounds to the nearest unit, so sin(30) is 128 and sin(90) is 256.
        return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 256 + 0.5);
    }

    static int cos(long deg) {
        return (int) Math.floor(Math.cos(Math.toRadians(deg)) * 256 + 0.5);
    }

    // Degrees 0..359, the inverse of (cos, sin)
    static int atan2(int dy, int dx) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // Approximates the angle within one octant from the smaller-over-larger ratio, then
        // reflects it into the right quadrant. With y growing down the screen, (dy 1, dx 1) gives
        // 45 and (dy 0, dx -1) gives 180.
        double z = ax > ay ? (double) ay / ax : (double) ax / ay;
        double a = 45 * z + 15.64 * z * (1 - z);
        if (ay > ax) {
            a = 90 - a;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return (int) (a + 0.5) % 360;
    }

    static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        // The squares are taken as long values so large offsets do not overflow, and the root is
        // truncated.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // 0..n-1
    static int random(int n) {
        return random.nextInt(n);
    }

    // -n..n
    static int randomOffset(int n) {
        return random.nextInt(2 * n + 1) - n;
    }

    // Sorts order[lo..hi] ascending by key[order[i]]
    static void sortByKey(int[] order, int[] key, int lo, int hi) {
        // Insertion sort; the strict > comparison keeps equal keys in their order.
        for (int i = lo + 1; i <= hi; i++) {
            int o = order[i];
            int j = i - 1;
            while (j >= lo && key[order[j]] > key[o]) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = o;
        }
    }
}
