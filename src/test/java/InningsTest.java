/*
 * Plays whole innings of a running GameScreen2 by writing its private fields through AtBatTest's
 * reflection helpers and then pressing keys through Harness. endHalf forces the batting side to
 * finish its half-inning and next() presses FIRE to go on, so each test chains endHalf and next in
 * turn and checks which side bats, the per-inning and total runs, the scoreboard strings in Avatar
 * and the winner. The last two tests drive the pause menu: RSOFT opens it, and arrows and FIRE
 * pick Continue, Instructions, Menu or Music. The static game is replaced by every test through
 * AtBatTest.start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Half-innings, the scoreboard, the match result with rematch and menu, and the pause menu. */
public class InningsTest {

    /**
     * Key codes handed to Harness.key; the game reads the arrows, FIRE and the two soft keys by
     * these negative values.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

    static GameScreen2 game;

    static int state() {
        return AtBatTest.num(game, "state");
    }

    static Board board(String name) {
        return AtBatTest.board(name);
    }

    /**
     * Assumes exactly one board bats at a time; if boardA does not, boardB is taken.
     */
    static Board batting() {
        return board("boardA").isBatting() ? board("boardA") : board("boardB");
    }

    /** The batting side scores runs this half-inning and then, with two outs and two strikes, misses a swing. */
    static void endHalf(int runs) {
        // The game updates on its own thread under the canvas lock, so holding the lock keeps it
        // from moving between the field writes and the direct checkDeadZone call.
        synchronized (Harness.canvas()) {
            Board bat = batting();
            AtBatTest.set(bat, "score", bat.getScore() + runs);
            AtBatTest.set(bat, "outCount", 2);
            AtBatTest.set(bat, "strikes", 2);
            // With two outs and two strikes already set, animState 3 followed by checkDeadZone
            // must put the game into state 11; the assertion is made after the lock is released.
            AtBatTest.set(game, "animState", 3);
            AtBatTest.call(game, "checkDeadZone");
        }
        assertEquals(11, state());
    }

    static void next() {
        Harness.key(FIRE);
        // Waits up to five seconds, because the change of state happens on the game thread; state
        // 13 is where the match has ended.
        assertTrue(Harness.waitFor(() -> state() == 1 || state() == 13, 5000));
    }

    @Test
    public void halfInningSwapsSidesAndScoreboardFollowsTheInning() {
        game = AtBatTest.start(1, 2, false);
        assertTrue(board("boardB").isBatting());
        endHalf(1);
        // After only the first half of an inning no scoreboard is shown; showInfo turns true only
        // once both sides have batted.
        assertFalse((Boolean) AtBatTest.get(game, "showInfo"));
        next();
        assertEquals(1, AtBatTest.num(game, "mode")); // the human's team now bats
        assertTrue(board("boardA").isBatting());
        assertFalse(board("boardB").isBatting());
        assertEquals("0 0", AtBatTest.get(game, "statusText"));
        assertEquals(0, batting().getOutCount());
        // The side that has just batted keeps its runs in getScore while the other side starts its
        // half.
        assertEquals(1, board("boardB").getScore());
        assertEquals("1", AtBatTest.get(game, "scoreTextA")); // the score panel: the first row is the side that batted first
        assertEquals("0", AtBatTest.get(game, "scoreTextB"));
        endHalf(3);
        // Once both halves are done, the runs of inning 0 appear as strings: 3 for A and 1 for B.
        assertTrue((Boolean) AtBatTest.get(game, "showInfo")); // the scoreboard of the inning
        assertEquals("3", Avatar.runsA[0]);
        assertEquals("1", Avatar.runsB[0]);
        next();
        assertEquals(0, AtBatTest.num(game, "mode"));
        assertTrue(board("boardB").isBatting());
        // labelText counts innings from 1, so after one full inning it reads 2; A's score of 3 has
        // been moved into its total and its score starts again at 0.
        assertEquals("2", AtBatTest.get(game, "labelText"));
        assertEquals(0, board("boardA").getScore());
        assertEquals(3, board("boardA").getTotal());
        assertEquals(1, board("boardB").getTotal());
    }

    @Test
    public void theWinnerHasMoreRunsOverAllInnings() {
        game = AtBatTest.start(1, 2, false);
        // B bats first here, so the halves alternate B, A, B, A: B ends with 2 + 0 = 2 and A with
        // 0 + 3 = 3, so A wins after the fourth half.
        endHalf(2); // B
        next();
        endHalf(0); // A
        next();
        endHalf(0); // B
        next();
        endHalf(3); // A
        next();
        // winnerName is the winning team's name in upper case, and runsA and runsB keep one entry
        // per inning.
        assertEquals(13, state());
        assertEquals(Avatar.teamA, AtBatTest.num(game, "winnerId"));
        assertEquals(Avatar.teamNames[Avatar.teamA].toUpperCase(), AtBatTest.get(game, "winnerName"));
        assertEquals("0", Avatar.runsA[0]);
        assertEquals("3", Avatar.runsA[1]);
        assertEquals("2", Avatar.runsB[0]);
    }

    @Test
    public void matchResultOffersRematchAndMenu() {
        game = AtBatTest.start(0, 1, false);
        // With this setup A bats first, and a single inning decides the match, so B wins 1–0 after
        // two halves.
        endHalf(0); // A bats first
        next();
        endHalf(1); // B
        next();
        assertEquals(13, state());
        assertEquals(Avatar.teamB, AtBatTest.num(game, "winnerId"));
        // The rematch resets mode, the inning label, the totals and the per-inning scores before
        // play resumes in state 1.
        Harness.key(LSOFT); // rematch: the same teams, everything from the start
        assertTrue(Harness.waitFor(() -> state() == 1, 5000));
        assertEquals(0, AtBatTest.num(game, "mode"));
        assertEquals("1", AtBatTest.get(game, "labelText"));
        assertEquals(0, board("boardA").getTotal() + board("boardB").getTotal());
        assertEquals(0, board("boardA").getScore() + board("boardB").getScore());
        // The rematch ends 0–0 and still reaches state 13; from there RSOFT leaves for
        // DressUpScreen.
        endHalf(0);
        next();
        endHalf(0);
        next();
        assertEquals(13, state());
        Harness.key(RSOFT);
        assertTrue(Harness.waitFor(() -> Navigator.current instanceof DressUpScreen, 2000));
    }

    @Test
    public void pauseMenu() {
        game = AtBatTest.start(1, 3, false);
        // RSOFT opens the pause menu (state 9); UP puts the selection on Continue, and FIRE
        // returns to play.
        Harness.key(RSOFT);
        assertEquals(9, state());
        Harness.key(UP);
        Harness.key(FIRE); // Continue
        assertEquals(1, state());
        Harness.key(RSOFT);
        Harness.key(DOWN);
        Harness.key(FIRE); // Instructions
        assertEquals(8, state());
        // DOWN while the instructions are open must not leave them; RSOFT goes back to the pause
        // menu.
        Harness.key(DOWN);
        Harness.key(RSOFT);
        assertEquals(9, state());
        Harness.key(RIGHT);
        Harness.key(FIRE); // Menu asks CONF_MENU
        assertEquals(16, state());
        // RSOFT answers no to the menu question, returning to state 9 with the selection left on
        // Menu, so one more RIGHT reaches Music.
        Harness.key(RSOFT);
        assertEquals(9, state());
        boolean music = Settings.musicOn;
        Harness.key(RIGHT);
        Harness.key(FIRE); // Music
        assertEquals(!music, Settings.musicOn);
        // Choosing Music leaves the pause menu open, so a second FIRE toggles the flag back.
        Harness.key(FIRE);
        assertEquals(music, Settings.musicOn);
        // LEFT from Music returns to Menu, and LSOFT answers yes, which opens DressUpScreen.
        Harness.key(LEFT);
        Harness.key(FIRE);
        assertEquals(16, state());
        Harness.key(LSOFT); // to the main menu
        assertTrue(Harness.waitFor(() -> Navigator.current instanceof DressUpScreen, 2000));
    }

    @Test
    public void pauseReturnsToTheStateItLeft() {
        game = AtBatTest.start(1, 3, false);
        // The pause is opened while the game waits in state 11, and Continue returns to 11 rather
        // than to state 1.
        endHalf(0);
        Harness.key(RSOFT);
        assertEquals(9, state());
        Harness.key(UP);
        Harness.key(FIRE);
        assertEquals(11, state());
        // hideNotify is called under the lock, as the game thread would, and it also opens the
        // pause menu.
        synchronized (Harness.canvas()) {
            game.hideNotify(); // the MIDlet hidden
            assertEquals(9, state());
        }
        // The selection is still on Continue, so FIRE alone resumes in state 11.
        Harness.key(FIRE);
        assertEquals(11, state());
    }
}
