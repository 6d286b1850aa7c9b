import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** Pitching (mode 0), batting (mode 1), the two catch mini-games, the hints and the score panel. */
public class AtBatTest {

    static final int DOWN = -2, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

    static GameScreen2 game;

    /**
     * Pass a Class to read a static field.
     */
    static Object get(Object o, String name) {
        try {
            Field f = field(o, name);
            return f.get(o instanceof Class ? null : o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o instanceof Class ? null : o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the class itself, not its superclasses.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Only declared methods with no arguments.
     */
    static Object call(Object o, String name) {
        try {
            Method m = o.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object o, String name) {
        return ((Integer) get(o, name)).intValue();
    }

    static int state() {
        return num(game, "state");
    }

    static void waitState(int want, long ms) {
        // A failed wait reports the state, mode and counts.
        assertTrue("state " + state() + ", mode " + num(game, "mode") + ", counts " + get(game, "statusText"),
                Harness.waitFor(() -> state() == want, ms));
    }

    static Board board(String name) {
        return (Board) get(game, name);
    }

    static Projectile ball() {
        return (Projectile) get(game, "ball");
    }

    /** A new match on the game's canvas (side 0: the human bats first, 1: pitches first), played up to state 1. */
    static GameScreen2 start(int side, int innings, boolean hints) {
        Harness.start();
        assertTrue(Harness.waitFor(() -> Display.width > 0 && BaseballView.logoImage != null, 20000));
        // Setup runs under the canvas lock, so the game loop never sees a half-set match.
        synchronized (Harness.canvas()) {
            Strings.path = "/lang/en/text.txt";
            Avatar.setTeams(2, 5);
            Avatar.setDifficulty(0);
            Avatar.innings = innings;
            // 9 marks a hint as already shown. shotResult, homeRun and walk are static and would
            // carry over from the previous test, so they are set before the game is made.
            Arrays.fill(GameScreen2.hintShown, hints ? (byte) 0 : (byte) 9);
            set(GameScreen2.class, "shotResult", 3);
            set(GameScreen2.class, "homeRun", false);
            set(GameScreen2.class, "walk", false);
            game = new GameScreen2(Harness.canvas(), side);
            Harness.show(game);
        }
        assertTrue(Harness.waitFor(() -> state() == 1, 5000));
        return game;
    }

    /** Mode 0: stops the sweep, grows the trail, and lets the trail end at (x, y) when the pitch is thrown. */
    static void pitchTo(int x, int y) {
        // The release and the move of the last ring share one locked block, so no update can run
        // between them.
        Harness.press(FIRE);
        synchronized (Harness.canvas()) {
            Harness.release(FIRE);
            int[][] rings = (int[][]) get(game, "ringPositions");
            int shown = num(game, "ringShown");
            // ringShown - 1 is the last ring shown, where the pitch ends.
            rings[shown - 1][0] = x;
            rings[shown - 1][1] = y;
        }
    }

    static int cellX(int i) {
        // Centre of grid cell i.
        return BaseballView.pitchPanelX + i * BaseballView.pitchCellWidth + BaseballView.pitchCellHalfWidth;
    }

    static int cellY(int j) {
        return BaseballView.pitchPanelY + j * BaseballView.pitchCellHeight + BaseballView.pitchCellHalfHeight;
    }

    static byte[][] grid(int value) {
        byte[][] grid = new byte[3][3];
        for (byte[] row : grid) {
            Arrays.fill(row, (byte) value);
        }
        return grid;
    }

    @Test
    public void pitchingCountsBallsAndStrikes() {
        // Side 1: the human pitches.
        start(1, 3, false);
        assertEquals(0, num(game, "mode"));
        assertTrue(board("boardB").isBatting());
        set(game, "grid", grid(1));
        pitchTo(BaseballView.pitchPanelX - 20, cellY(1)); // wide of the grid: a ball
        waitState(11, 8000);
        assertEquals("1 0", get(game, "statusText"));
        // Enter closes the result, and the next pitch starts in state 1.
        Harness.key(FIRE);
        waitState(1, 2000);
        set(game, "grid", grid(1));
        pitchTo(cellX(1), cellY(1)); // the centre of a marked cell: a strike
        waitState(11, 8000);
        assertEquals("1 1", get(game, "statusText"));
        assertEquals(1, board("boardB").getStrikes());
        Harness.key(FIRE);
        waitState(1, 2000);
        set(game, "grid", grid(4));
        pitchTo(cellX(0), cellY(2)); // an empty cell: the batter hits, the field play starts
        assertTrue(Harness.waitFor(() -> num(game, "mode") == 2, 8000));
    }

    @Test
    public void battingTakeMissAndHit() {
        start(0, 3, false);
        assertEquals(1, num(game, "mode"));
        synchronized (Harness.canvas()) { // every draw but the grid's the middle one: each pitch goes to the middle of the zone
            set(ImageLoader.class, "random", new Random() {
                public int nextInt(int n) {
                    return n == 9 ? super.nextInt(n) : n / 2;
                }
            });
        }
        // finally restores the game's random for later tests, even if an assertion fails.
        try {
            takeMissAndHit();
        } finally {
            ImageLoader.init();
        }
    }

    private static void takeMissAndHit() {
        Harness.press(FIRE); // the pitcher throws; holding Enter lets the pitch go by
        waitState(11, 8000);
        Harness.release(FIRE);
        assertEquals("0 1", get(game, "statusText")); // an easy pitch is in the zone: a called strike
        Harness.key(FIRE);
        waitState(1, 2000);
        Harness.key(FIRE); // swings at once, long before the ball comes
        waitState(11, 8000);
        assertEquals("0 2", get(game, "statusText"));
        Harness.key(FIRE);
        waitState(1, 2000);
        Harness.press(FIRE);
        assertTrue(Harness.waitFor(() -> {
            if (ball().isHit()) {
                Harness.release(FIRE); // swings as the ball crosses the zone
                return true;
            }
            return false;
        }, 8000));
        assertTrue(Harness.waitFor(() -> num(game, "mode") == 2, 8000));
    }

    /** Mode 1: a power swing (Down) as the ball reaches the ideal point opens the home-run mini-game. */
    static void powerSwing() {
        powerSwing(null);
    }

    /** As above; a given random, if any, stands for the game's from the pitch on. */
    static void powerSwing(Random random) {
        start(0, 3, false);
        if (random != null) {
            set(ImageLoader.class, "random", random);
        }
        // Down is held from the start and released on the first poll that sees the ball hittable.
        Harness.press(DOWN);
        assertTrue(Harness.waitFor(() -> ball().isHit(), 8000));
        Harness.release(DOWN);
        // Each poll pins hitX, hitY to where the ball is drawn. State 14 is the home-run
        // mini-game.
        assertTrue(Harness.waitFor(() -> {
            set(ball(), "hitX", get(ball(), "drawX"));
            set(ball(), "hitY", get(ball(), "drawY"));
            return state() == 14;
        }, 3000));
    }

    @Test
    public void homeRunMiniGame() {
        powerSwing();
        assertTrue(Harness.waitFor(() -> {
            // Enter is pressed only while the ball is 6 to 9 px below the bat.
            int gap = num(game, "ballY") - num(game, "batY");
            if (gap >= 6 && gap <= 9) {
                Harness.key(FIRE);
                return true;
            }
            return false;
        }, 5000));
        waitState(1, 2000);
        assertTrue((Boolean) get(GameScreen2.class, "homeRun"));
        assertTrue(ball().isPowerMax());
    }

    @Test
    public void homeRunMiniGameMissed() {
        powerSwing();
        assertTrue(Harness.waitFor(() -> state() == 1, 5000)); // no key: the bat falls by, a normal hit
        assertFalse((Boolean) get(GameScreen2.class, "homeRun"));
    }

    @Test
    public void aBallOffTheRightOfTheBatGoesOnToFieldPlay() {
        powerSwing(new Random() { // the pitch comes in right of the middle of the zone; off the bat's right it would rise nearly straight up
            public int nextInt(int n) {
                return n == 9 ? super.nextInt(n) : n == 46 ? 5 : 3 * n / 4;
            }
        });
        try {
            synchronized (Harness.canvas()) {
                // Updates are driven by hand under the lock, 20 ms a step, up to 3000 steps (60 s
                // of play), so no loop frame slips in.
                for (int i = 0; i < 3000 && num(game, "mode") == 1; i++) {
                    game.update(20); // no key: the bat falls by, and the at-bat goes on
                }
                assertEquals(2, num(game, "mode"));
            }
        } finally {
            ImageLoader.init();
        }
    }

    @Test
    public void aTapAfterADragSwingIsNoPowerSwing() {
        start(0, 3, false);
        int x = Display.width / 2, y = Display.height / 2;
        Harness.canvas().pointerPressed(x, y); // the pitcher throws
        // A drag of twice ballHalfHeight down makes this swing a power swing.
        Harness.drag(x, y + 2 * BaseballView.ballHalfHeight);
        Harness.canvas().pointerReleased(x, y); // a power swing by drag, long before the ball comes
        waitState(11, 8000);
        Harness.key(FIRE);
        waitState(1, 2000);
        Harness.canvas().pointerPressed(x, y);
        assertTrue(Harness.waitFor(() -> ball().isHit(), 8000));
        Harness.canvas().pointerReleased(x, y); // a tap swing as the ball crosses the zone, at its ideal point
        assertTrue(Harness.waitFor(() -> {
            set(ball(), "hitX", get(ball(), "drawX"));
            set(ball(), "hitY", get(ball(), "drawY"));
            // Either outcome ends the wait, so a wrong one fails the assertion below rather than
            // timing out.
            return state() == 14 || num(game, "mode") == 2;
        }, 8000));
        assertEquals(2, num(game, "mode")); // a plain hit into the field, not the home-run mini-game
    }

    @Test
    public void catchMiniGame() {
        start(1, 3, false);
        set(game, "grid", grid(4));
        pitchTo(cellX(1), cellY(1)); // a hit into the field
        assertTrue(Harness.waitFor(() -> num(game, "mode") == 2 && num(game, "subPhase") >= 3, 10000));
        synchronized (Harness.canvas()) {
            set(board("boardA"), "pendingIndex", 6); // a fly ball comes down to the human's fielder 7
        }
        // State 15 is the catch mini-game.
        waitState(15, 3000);
        assertTrue(Harness.waitFor(() -> {
            int gap = num(game, "ballY") - num(game, "batY");
            // The glove closes while the ball is 0 to two speed steps below the bat.
            if (gap >= 0 && gap <= 2 * num(game, "speed")) {
                Harness.key(FIRE); // the glove closes on the ball
                return true;
            }
            return false;
        }, 5000));
        waitState(1, 2000);
        assertEquals(2, num(game, "frameIndex")); // caught: the batter is out
        assertEquals(2, num(game, "mode"));
        assertEquals(1, board("boardB").getOutCount());
    }

    @Test
    public void newMatchStartsWithoutAPitchCalled() {
        set(Projectile.class, "launched", true); // left over from an earlier field play
        // launched is static on Projectile; it is set true first to check that a new match ignores
        // it.
        start(1, 3, false);
        // For 500 ms the state must stay 1, with no pitch result coming up on its own.
        assertFalse(Harness.waitFor(() -> state() != 1, 500));
        assertEquals("0 0", get(game, "statusText"));
    }

    @Test
    public void hintShowsOnceAndAnyKeyClosesIt() {
        start(1, 3, true);
        // With hints on, the first one pauses the match at the start.
        assertTrue((Boolean) get(game, "paused"));
        assertEquals(9, GameScreen2.hintShown[0]);
        Harness.key(RIGHT); // (up and down scroll the hint's text)
        assertFalse((Boolean) get(game, "paused"));
        synchronized (Harness.canvas()) {
            // A second match on the same canvas. hintShown is static, so the hint already seen
            // stays closed.
            game = new GameScreen2(Harness.canvas(), 1);
            Harness.show(game);
        }
        assertTrue(Harness.waitFor(() -> state() == 1, 5000));
        assertFalse((Boolean) get(game, "paused"));
    }

    @Test
    public void gridOutcomes() {
        start(1, 3, false);
        int[][] cases = { // cell value, x, y, expected shotResult (1 hit, 0/4 strike, 2/3 ball)
            {0, cellX(0), cellY(0), 1}, {2, cellX(2), cellY(1), 1}, {4, cellX(1), cellY(2), 1},
            {1, cellX(1), cellY(1), 4}, {3, cellX(2), cellY(2), 4},
            {1, cellX(1) + BaseballView.pitchCellHalfWidth - 1, cellY(1), 1},
            {1, BaseballView.pitchPanelX - 5, cellY(1), 3},
            {1, BaseballView.pitchPanelX + BaseballView.pitchPanelWidth + 5, cellY(1), 2}};
        for (int[] c : cases) {
            // Each case sets up the pitch state by hand so that one 100 ms update resolves it.
            synchronized (Harness.canvas()) {
                set(game, "grid", grid(c[0]));
                set(game, "stage", 1);
                set(game, "ringsActive", false);
                set(game, "pitcherFrame", 11);
                set(game, "tickAccum", 0);
                int[][] rings = (int[][]) get(game, "ringPositions");
                rings[num(game, "ringShown") - 1] = new int[] {c[1], c[2]};
                game.update(100);
                int result = num(GameScreen2.class, "shotResult");
                // An expected 4 accepts either 0 or 4 as the strike result.
                assertEquals(Arrays.toString(c), c[3] == 4 ? (result == 0 ? 0 : 4) : c[3], result);
                // Clears the pitch before the next case.
                call(game, "restartGame");
            }
        }
    }

    @Test
    public void timingGradeIsBestAtTheMiddleOfTheZone() {
        start(0, 3, false); // the batting layout
        int x = BaseballView.firstPitchX, y = BaseballView.firstPitchY;
        Projectile p = new Projectile();
        p.setupPitch(BaseballView.batterX + BaseballView.rowPadX, BaseballView.batterY + BaseballView.rowPadY, BaseballView.rowGap);
        p.setStrikeZone(x, y, BaseballView.ballHalfWidth, BaseballView.ballHalfHeight);
        // Pitch speed is 128 scaled by catcherHeight/78, as Display.step is. The target is half a
        // ball width right of the zone point and a full ball height below it.
        p.pitchTo(x + BaseballView.ballHalfWidth / 2, y + BaseballView.ballHalfHeight, 128 * BaseballView.catcherHeight / 78, false);
        int best = 3, first = -1;
        // Over 100 updates, the first hittable one must grade 2 and the best must reach 0.
        for (int i = 0; i < 100; i++) {
            p.updatePitch(x, y);
            if (p.isHit()) {
                first = first < 0 ? p.getTimingGrade() : first;
                best = Math.min(best, p.getTimingGrade());
            }
        }
        assertEquals(0, best);
        assertEquals(2, first);
    }

    @Test
    public void thirdStrikeIsAnOutAndFourthBallAWalk() {
        start(0, 3, false);
        Board bat = board("boardA"), field = board("boardB");
        synchronized (Harness.canvas()) {
            // Three missed swings (animState 3): the third makes an out and resets the strikes.
            for (int i = 1; i <= 3; i++) {
                set(game, "state", 1);
                set(game, "animState", 3); // a missed swing
                call(game, "checkDeadZone");
            }
            assertEquals(1, bat.getOutCount());
            assertEquals(0, bat.getStrikes());
            for (int i = 1; i <= 4; i++) {
                set(game, "state", 1);
                call(game, "showTurnMessage");
                assertEquals(i == 4, get(GameScreen2.class, "walk"));
            }
            assertEquals(4, field.getBalls());
            assertEquals(1, num(game, "messageKind")); // Enter then starts the field play for the walk
        }
    }
}
