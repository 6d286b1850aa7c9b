import javax.microedition.lcdui.Image;

// The field of play: screen size, the four bases and the fielders' spots
public final class Display {

    static int width;
    static int height;
    static int bottom;
    static int referenceX;
    static int referenceY;
    // base b is at basePositions[(b + 3) % 4]: first, second, third, home
    static int[][] basePositions = new int[4][2];
    // landing angles that split the outfield into 3 bands and the infield into 4
    static int[] outfieldBounds = new int[2];
    static int[] infieldBounds = new int[3];
    static Image[] battingImages = new Image[9];
    static Image[] fieldingImages = new Image[9];
    // spots of the 9 fielders by cell (P, C, 3B, SS, 2B, 1B, LF, CF, RF), then the batter's box
    static int[][] spots = new int[10][2];
    // base to base distance
    static int step;
    private static Base[] bases = new Base[4];

    /**
     * Must run before setOffset, clearBases or any base lookup, because it makes the four Base
     * objects they use.
     */
    static void reset() {
        bottom = height;
        for (int i = 0; i < 4; i++) {
            bases[i] = new Base();
        }
    }

    static void clearBases() {
        for (int i = 0; i < 4; i++) {
            // Keeps the Base objects and their positions and drops only the figures.
            bases[i].runner = bases[i].incoming = bases[i].guard = null;
        }
    }

    static Base getBase(int i) {
        return bases[i];
    }

    // the batting side's figure standing on base i
    static Target getRunner(int i) {
        return bases[i].runner;
    }

    static boolean hasRunner(int i) {
        return bases[i].runner != null;
    }

    // base 4 is home
    static void setIncoming(int i, Target t) {
        bases[i > 3 ? 0 : i].incoming = t;
    }

    static void clearRunner(int i) {
        bases[i].runner = null;
    }

    // The field is drawn from (x, y) with home plate at the bottom centre; the diamond is scaled as the ball's flight
    static void setOffset(int x, int y) {
        // Field scale from the catcher height: a height of 78 gives a step of 70.
        step = 70 * BaseballView.catcherHeight / 78;
        referenceX = x + BaseballView.fieldWidth;
        // Home plate sits half a step above the bottom of the screen.
        referenceY = height - step / 2;
        // 181/256 is about 1/√2, so diagonal is the x and y offset of a base one step away along
        // 45 degrees. A step of 70 gives 49.
        int diagonal = step * 181 >> 8;
        setBase(0, referenceX, referenceY);
        setBase(1, referenceX + diagonal, referenceY - diagonal);
        setBase(2, referenceX, referenceY - 2 * diagonal);
        setBase(3, referenceX - diagonal, referenceY - diagonal);
        setSpot(0, 0, -2 * step / 3);
        setSpot(1, 0, 0);
        setSpot(2, -diagonal + step / 8, -diagonal - step / 8);
        setSpot(3, -step / 2, -11 * step / 8);
        setSpot(4, step / 2, -11 * step / 8);
        setSpot(5, diagonal - step / 8, -diagonal - step / 8);
        setSpot(6, -13 * step / 10, -9 * step / 4);
        setSpot(7, 0, -27 * step / 10);
        setSpot(8, 13 * step / 10, -9 * step / 4);
        setSpot(9, -step / 4, -step / 8);
        // + binds tighter than >>, so each bound is the mean of two neighbouring angles: LF/CF and
        // CF/RF for the outfield, and 3B/SS, SS/2B and 2B/1B for the infield.
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                outfieldBounds[i] = angle(6 + i) + angle(7 + i) >> 1;
            }
            infieldBounds[i] = angle(2 + i) + angle(3 + i) >> 1;
        }
    }

    // direction of spot i from home plate, as the ball's landing angle
    private static int angle(int i) {
        // Screen y grows downwards, so spots above home come out between 180 and 360.
        return ImageLoader.atan2(spots[i][1] - referenceY, spots[i][0] - referenceX);
    }

    private static void setBase(int b, int x, int y) {
        // The base is stored both in its Base and in basePositions, rotated so that home comes
        // last.
        bases[b].x = basePositions[(b + 3) % 4][0] = x;
        bases[b].y = basePositions[(b + 3) % 4][1] = y;
    }

    private static void setSpot(int i, int dx, int dy) {
        spots[i][0] = referenceX + dx;
        spots[i][1] = referenceY + dy;
    }
}
