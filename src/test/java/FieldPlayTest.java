/*
 * Tests field play at two levels. The first group starts a real match through AtBatTest, sets the
 * ball's power and heading by reflection, calls startFieldPlay and then polls the running game
 * with Harness.waitFor until the expected holder, runner or message appears. The second group
 * shows an empty GameScreen, builds its own two Boards and Projectile, and advances them by hand
 * with tick while holding the canvas lock for the whole test. The static fields game, bat, field
 * and ball are shared by the helpers, so each test must set them (hit, start or setUpField) before
 * reading them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Field play (GameScreen2 mode 2), then the rules of Target, the bases and Board underneath. */
public class FieldPlayTest {

    /**
     * Key codes sent through Harness.key; the last three are the character codes of those letters.
     */
    static final int FIRE = -5, KEY_R = 'r', KEY_Z = 'z', KEY_H = 'h';

    /**
     * The match under test, set by hit or AtBatTest.start; num and call read from it.
     */
    static GameScreen2 game;

    static Projectile ball() {
        return AtBatTest.ball();
    }

    /**
     * Picks between the game's two boards by their batting flag: boardA if its isBatting equals
     * the request, otherwise boardB without checking it.
     */
    static Board board(boolean batting) {
        Board a = AtBatTest.board("boardA");
        return a.isBatting() == batting ? a : AtBatTest.board("boardB");
    }

    /**
     * Reads an int field of the current game by name, so game must be set first.
     */
    static int num(String name) {
        return AtBatTest.num(game, name);
    }

    /** A new match (side 0: the human bats, 1: the human fields), with the batter hitting at once. */
    static void hit(int side, int power, int angle) {
        hit(side, power, angle, null);
    }

    /** As above; a given random, if any, stands for the game's from the hit on. */
    static void hit(int side, int power, int angle, Random random) {
        // Every call builds a fresh match, so each hit test starts from a new game state.
        game = AtBatTest.start(side, 3, false);
        // Under the canvas lock no game update runs between changing the ball or random and
        // calling startFieldPlay.
        synchronized (Harness.canvas()) {
            // Replaces the shared ImageLoader random; a caller that passes one must reset it with
            // ImageLoader.init, as theShortestWeakHitIsFielded does in its finally block.
            if (random != null) {
                AtBatTest.set(ImageLoader.class, "random", random);
            }
            Projectile b = ball();
            // Power 0 is high, 1 medium and any other value low; for example hit(1, 2, 240) gives
            // a low hit.
            if (power == 0) {
                b.setPowerHigh();
            } else if (power == 1) {
                b.setPowerMedium();
            } else {
                b.setPowerLow();
            }
            // Sets the ball's direction fields directly instead of playing a swing.
            AtBatTest.set(b, "reversed", true);
            AtBatTest.set(b, "heading", angle);
            AtBatTest.call(game, "startFieldPlay");
        }
        // Mode 2 is field play; the test then waits up to 15 seconds for subPhase to reach 4 or
        // more before it looks at holders.
        assertEquals(2, num("mode"));
        assertTrue(Harness.waitFor(() -> num("subPhase") >= 4, 15000));
    }

    /**
     * True only while the ball is locked to a target owned by b; a ball in flight gives false.
     */
    static boolean heldBy(Board b) {
        return ball().isLocked() && ball().getLockedTarget().getOwner() == b;
    }

    /**
     * One-line report of the play for assertion messages; holder reads 0 when the ball is
     * unlocked, and the thrown-to part is empty when the ball has no target.
     */
    static String seen() {
        Projectile b = ball();
        return "state " + num("state") + " sub " + num("subPhase") + " holder " + (b.isLocked() ? b.getLockedTarget().getIndex() : 0)
                + " thrown to " + (b.hasTarget() ? b.getTarget().getIndex() + "@" + b.getTarget().x + "," + b.getTarget().y + " " + b.getTarget().hasBall() : "") + " ball " + b.getOriginX() + "," + b.getOriginY() + " lift " + b.getLift() + " rest " + b.isResting() + " arc " + b.isArcing();
    }

    /**
     * Waits up to 30 seconds for state 11, the message that ends the play.
     */
    static boolean waitMessage() {
        return Harness.waitFor(() -> num("state") == 11, 30000);
    }

    @Test
    public void hitInPlayIsFieldedAndThrown() {
        hit(0, 1, 300);
        Board field = board(false);
        // Cell 0 is the pitcher, so this waits for a different fielder to take the ball.
        assertTrue(Harness.waitFor(() -> heldBy(field) && ball().getLockedTarget() != field.cells[0], 20000));
        Target fielder = ball().getLockedTarget();
        // That fielder must then throw (the ball gets a target) or the ball must pass to someone
        // else.
        assertTrue(Harness.waitFor(() -> ball().hasTarget() || ball().getLockedTarget() != fielder, 15000));
        // Afterwards another fielder of the same side must hold it.
        assertTrue(Harness.waitFor(() -> heldBy(field) && ball().getLockedTarget() != fielder, 15000));
        assertTrue(waitMessage());
    }

    /** The CPU sends a fielder for the ball even when a weak hit rolls its shortest. */
    @Test
    public void theShortestWeakHitIsFielded() {
        try {
            // Every nextInt(n) call returns 0, pinning those random picks to their lowest value.
            hit(0, 1, 300, new Random() {
                public int nextInt(int n) {
                    return 0;
                }
            });
            Board field = board(false);
            assertTrue(seen(), Harness.waitFor(() -> heldBy(field) && ball().getLockedTarget() != field.cells[0], 20000));
        } finally {
            // Runs even on failure, so the replaced random does not carry into later tests.
            ImageLoader.init();
        }
    }

    @Test
    public void batterRunsAndTheKeysSendTheRunnerOn() {
        hit(0, 0, 260); // a weak hit that the batter beats to first
        Board bat = board(true);
        Target runner = bat.cells[0];
        // Display.getRunner(1) is the runner standing on first; bench cell 0 of the batting board
        // must reach it.
        assertTrue(seen(), Harness.waitFor(() -> Display.getRunner(1) == runner, 15000));
        // After R the runner must be incoming to second and active.
        Harness.key(KEY_R);
        assertSame(runner, Display.getBase(2).getIncoming());
        assertTrue(runner.isActive());
        assertTrue(Harness.waitFor(() -> Display.getRunner(2) == runner || runner.isDone(), 15000));
        // If he was tagged out on the way, only the out count of 1 is checked and the test ends.
        if (runner.isDone()) {
            assertEquals(1, bat.getOutCount());
            return;
        }
        synchronized (Harness.canvas()) {
            // Tapping the runner's screen position, world coordinates minus the pan, sends him on
            // to third; the lock keeps pan and runner still between reading them and the check.
            Harness.tap(runner.x - AtBatTest.num(game, "panX"), runner.y - AtBatTest.num(game, "panY"));
            assertSame(runner, Display.getBase(3).getIncoming());
        }
        assertTrue(waitMessage());
    }

    @Test
    public void humanFielderChasesCatchesAndThrows() {
        // Side 1 has the human fielding, so the keys steer the fielders.
        hit(1, 2, 240);
        Board field = board(false);
        Target third = field.getInfielder(0);
        // After Z, infielder 0 must report hasBall.
        Harness.key(KEY_Z);
        assertTrue(third.hasBall());
        assertTrue(Harness.waitFor(() -> heldBy(field), 20000));
        Target holder = ball().getLockedTarget();
        Target first = field.getBaseman(1);
        // Whoever holds the ball throws to the other of the two: if first holds it, Z sends it to
        // infielder 0, otherwise H sends it to baseman 1.
        Harness.key(holder == first ? KEY_Z : KEY_H);
        Target receiver = holder == first ? third : first;
        // Within 3 seconds the throw must be aimed at the receiver or already caught, then within
        // 25 seconds he must hold it.
        assertTrue(seen(), Harness.waitFor(() -> ball().getTarget() == receiver || ball().getLockedTarget() == receiver, 3000));
        assertTrue(seen(), Harness.waitFor(() -> ball().getLockedTarget() == receiver, 25000));
        assertTrue(waitMessage());
    }

    @Test
    public void walkMovesTheForcedRunnersAndScores() {
        // Each loop sets the static walk flag and starts field play, so the walks load the bases
        // one by one.
        game = AtBatTest.start(0, 3, false);
        Board bat = board(true);
        for (int i = 1; i <= 4; i++) {
            synchronized (Harness.canvas()) {
                AtBatTest.set(GameScreen2.class, "walk", true);
                AtBatTest.call(game, "startFieldPlay");
            }
            assertTrue(waitMessage());
            // A walk leaves the play in subPhase 6.
            assertEquals(6, num("subPhase"));
            // After walk i, bases 1 to min(i, 3) must be occupied; after the second walk, first
            // and second.
            for (int b = 1; b <= Math.min(i, 3); b++) {
                assertTrue(Display.hasRunner(b));
            }
            Harness.key(FIRE);
            // FIRE closes the message; state 1 in mode 1 is the next at-bat.
            assertTrue(Harness.waitFor(() -> num("state") == 1 && num("mode") == 1, 3000));
        }
        // Only the fourth walk forces the runner on third home, giving a score of 1.
        assertEquals(1, bat.getScore());
    }

    @Test
    public void playEndsAfterTheTimeoutAndTheNextKeyBringsTheNextAtBat() {
        // A low hit at heading 270; after the play times out the message kind must be 2, and FIRE
        // must leave mode 2.
        hit(0, 2, 270);
        assertTrue(waitMessage());
        assertEquals(2, num("messageKind"));
        Harness.key(FIRE);
        assertTrue(Harness.waitFor(() -> num("state") == 1 && num("mode") != 2, 3000));
    }

    // ---- the rules underneath, played frame by frame on boards of their own ----

    static Board bat;
    /**
     * Boards and ball of the rule tests, built by setUpField and separate from the ones inside
     * game.
     */
    static Board field;
    static Projectile ball;

    /**
     * Starts the MIDlet if needed, waits for a display width and the logo image, and returns the
     * canvas as the lock the rule tests hold.
     */
    static Object ready() {
        Harness.start();
        assertTrue(Harness.waitFor(() -> Display.width > 0 && BaseballView.logoImage != null, 20000));
        return Harness.canvas();
    }

    static void setUpField() {
        // An empty screen takes the canvas's place, so its frames change nothing while the test
        // drives the boards.
        Harness.show(new GameScreen() {
            public void update(int delta) {
            }

            public void paint(Graphics g) {
            }

            public void keyPressed() {
            }

            public void keyReleased() {
            }

            public void pointerPressed(int x, int y) {
            }

            public void pointerDragged(int y) {
            }

            public void pointerReleased() {
            }

            public void hideNotify() {
            }
        });
        // Display state is static and shared with any earlier match, so it is reset before the
        // boards are made.
        Display.reset();
        bat = new Board(0, true, false, true);
        field = new Board(1, false, true, false);
        BaseballView.setField(2);
        BaseballView.loadPitchSprites();
        Display.clearBases();
        bat.updateSlots();
        field.updateSlots();
        ball = new Projectile();
        // The ball gets the sprite frame size, then its start position, then goes to cell 0 of the
        // fielding side.
        ball.setSize(BaseballView.ballFrameWidth, BaseballView.ballFrameHeight);
        ball.resetPosition();
        field.cells[0].acceptProjectile(ball);
    }

    /**
     * Each frame advances the ball first, then the batting board, then the fielding board, all
     * with delta 25.
     */
    static void tick(int frames) {
        for (int i = 0; i < frames; i++) {
            ball.update(false);
            bat.tick(ball, 25, false);
            field.tick(ball, 25, false);
        }
    }

    /** Puts the bench cell i of the batting side on base b, running there from the plate. */
    static Target onBase(int i, int b) {
        // Saves the batter at home, clears home so the bench cell can run from the plate, and puts
        // the batter back at the end.
        Target t = bat.cells[i];
        Target atBat = Display.getRunner(0);
        Display.clearRunner(0);
        t.release();
        t.setIndex(t.getIndex());
        t.leave();
        Display.getBase(1).setIncoming(t);
        // Each 200-frame run carries t one base; between bases tryMove(i + 1) sends him on again,
        // and k == b skips it after the last base. onBase(1, 3) ticks three times and calls
        // tryMove(2) twice.
        for (int k = 1; k <= b; k++) {
            tick(200);
            assertTrue(k == b || bat.tryMove(i + 1));
        }
        assertSame(t, Display.getRunner(b));
        Display.getBase(0).setRunner(atBat);
        return t;
    }

    /**
     * Starts the next pitch on the same boards: bases cleared, slots updated, ball returned to
     * cell 0.
     */
    static void newPlay() {
        Display.clearBases();
        bat.updateSlots();
        field.updateSlots();
        field.cells[0].acceptProjectile(ball);
    }

    /**
     * Power 0 is high, any other value low.
     */
    static void pitch(int power, int angle) {
        if (power == 0) {
            ball.setPowerHigh();
        } else {
            ball.setPowerLow();
        }
        AtBatTest.set(ball, "reversed", true);
        AtBatTest.set(ball, "heading", angle);
        Target pitcher = field.cells[0];
        // The pitcher must hold the ball after 40 frames linked to the batter before activate is
        // called.
        pitcher.link(bat.getBatter());
        tick(40);
        assertTrue(pitcher.isHeld());
        pitcher.activate();
    }

    @Test
    public void basesHoldOneRunnerAndTheBatterForcesTheRunnersOn() {
        synchronized (ready()) {
            setUpField();
            // Second is filled before first because onBase runs each runner from the plate through
            // first.
            Target second = onBase(2, 2);
            Target first = onBase(1, 1);
            newPlay();
            Target batter = bat.getBatter();
            assertSame(batter, Display.getRunner(0));
            assertFalse(batter.isPlayable());
            // Before the pitch, cell 1 on first cannot be sent on.
            assertFalse(bat.tryMove(2));
            assertTrue(Display.getBase(1).hasRunner() && !Display.getBase(1).isEmpty());
            pitch(2, 270);
            // The hit forces every base: the batter pushes first's runner to second and second's
            // to third, and each base is empty until they arrive.
            assertSame(batter, Display.getBase(1).getIncoming());
            assertSame(first, Display.getBase(2).getIncoming());
            assertSame(second, Display.getBase(3).getIncoming());
            for (int b = 1; b < 4; b++) {
                assertTrue(Display.getBase(b).isForced());
                assertNull(Display.getRunner(b));
            }
            tick(200);
            assertSame(batter, Display.getRunner(1));
            assertSame(first, Display.getRunner(2));
            assertSame(second, Display.getRunner(3));
            assertFalse(Display.getBase(1).hasIncoming());
        }
    }

    @Test
    public void aChaserCatchesTheBallAndThrowsItToATeammate() {
        synchronized (ready()) {
            setUpField();
            pitch(2, 250);
            Target short_ = field.getInfielder(1);
            // The ball is stuck to infielder 1, and the loop ticks at most 400 frames until it
            // locks to him.
            short_.stick(ball);
            for (int i = 0; i < 400 && !ball.isLocked(); i++) {
                tick(1);
            }
            assertSame(short_, ball.getLockedTarget());
            Target first = field.getBaseman(1);
            // Linking the holder to first throws: within 30 frames the ball is free and aimed at
            // first.
            short_.link(first);
            tick(30);
            assertFalse(ball.isLocked());
            assertSame(first, ball.getTarget());
            assertTrue(first.hasBall());
            for (int i = 0; i < 600 && !ball.isLocked(); i++) {
                tick(1);
            }
            assertSame(first, ball.getLockedTarget());
            // Once first holds it, 40 more frames put him on base 1 holding the ball.
            tick(40);
            assertSame(first, Display.getBase(1).getGuard());
            assertTrue(Display.getBase(1).holdsBall());
        }
    }

    @Test
    public void aRunnerHomeScoresAndARunnerTaggedAtHisBaseIsOut() {
        synchronized (ready()) {
            setUpField();
            Target runner = onBase(1, 3);
            // tryMove(2) sends cell 1 home from third; after 200 frames one run counts and he is
            // done.
            assertTrue(bat.tryMove(2));
            tick(200);
            assertEquals(1, bat.getScore());
            assertTrue(runner.isDone() && runner.isHeld());
            newPlay();
            Target first = field.getBaseman(1);
            // The first baseman is released before the pitch and then handed the ball directly,
            // with no throw.
            first.release();
            pitch(2, 250);
            Target batter = Display.getBase(1).getIncoming();
            assertNotNull(batter);
            first.acceptProjectile(ball);
            tick(1);
            Base base = Display.getBase(1);
            assertSame(first, base.getGuard());
            assertTrue(base.holdsBall() && base.hasIncoming());
            // The tag is played by hand: dismiss the incoming batter, add the out, then clear the
            // base.
            base.getIncoming().dismiss();
            bat.addOut();
            base.clearIncoming();
            assertTrue(batter.isDone() && batter.isHeld());
            assertFalse(base.hasIncoming());
            assertEquals(1, bat.getOutCount());
            // With the scorer done and the batter out, no batting cell is left to move.
            assertFalse(bat.hasMovable());
        }
    }

    @Test
    public void aFlyBallCaughtPutsTheBatterOutAndSendsTheRunnersBack() {
        synchronized (ready()) {
            setUpField();
            Target runner = onBase(1, 1);
            newPlay();
            pitch(0, 270);
            Target center = field.getOutfielder(1);
            // The center fielder is sent to the ball's arc point so the fly ball can be caught.
            center.moveTo(ball.getArc0X(), ball.getArc0Y(), ball, 1);
            for (int i = 0; i < 400 && !field.hasFlyCatch(); i++) {
                tick(1);
            }
            assertTrue(field.hasFlyCatch());
            // dropPending and settle apply the catch: the batter is out, and the runner stays on
            // first, marked done.
            field.dropPending(ball);
            bat.settle();
            assertSame(center, ball.getLockedTarget());
            assertEquals(1, bat.getOutCount());
            assertSame(runner, Display.getRunner(1));
            assertTrue(runner.isDone());
        }
    }

    @Test
    public void theFielderIsChosenByTheAngleOfTheBall() {
        game = AtBatTest.start(0, 3, false);
        synchronized (Harness.canvas()) {
            BaseballView.setField(2);
            BaseballView.loadPitchSprites();
            // Sweeps angles 227 to 313 and skips each band boundary, where two fielders may lie
            // equally near.
            for (int angle = 227; angle <= 313; angle++) {
                if (angle == Display.outfieldBounds[0] || angle == Display.outfieldBounds[1] || angle == Display.infieldBounds[0]
                        || angle == Display.infieldBounds[1] || angle == Display.infieldBounds[2]) {
                    continue;
                }
                AtBatTest.set(ball(), "endAngle", angle);
                Board field = board(false);
                // Assumes cells 6 to 8 are the outfielders and cells 2 to 5 the infielders, in the
                // order the band index selects them.
                assertSame(nearest(field, 6, 9, angle), field.getOutfielder((Integer) call("getOutfieldBand")));
                assertSame(nearest(field, 2, 6, angle), field.getInfielder((Integer) call("getInfieldBand")));
            }
        }
    }

    static Object call(String name) {
        return AtBatTest.call(game, name);
    }

    /** The fielder among cells lo..hi-1 whose spot lies nearest the angle from home. */
    static Target nearest(Board b, int lo, int hi, int angle) {
        // Compares each spot's atan2 angle from the reference point with the given angle; only a
        // strictly smaller difference replaces the best, so on a tie the lower cell wins.
        Target best = null;
        int bestDiff = 999;
        for (int i = lo; i < hi; i++) {
            Target t = b.cells[i];
            int diff = Math.abs(ImageLoader.atan2(Display.spots[i][1] - Display.referenceY, Display.spots[i][0] - Display.referenceX) - angle);
            if (diff < bestDiff) {
                best = t;
                bestDiff = diff;
            }
        }
        return best;
    }
}
