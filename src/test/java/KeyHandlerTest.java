/*
 * Checks KeyHandler's static action flags from two sides. A Probe screen installed as
 * Navigator.current records actionFire when the canvas calls its keyPressed and keyReleased hooks,
 * and counts key and pointer releases, which shows that the flag is set before the press hook and
 * cleared only after the release hook. A second test feeds each code straight into a fresh
 * KeyHandler and checks that the flag paired with that code is set and that pressed clears on
 * release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Keys through the canvas: the action flags, and the order of the screen's calls around KeyHandler. */
public class KeyHandlerTest {

    /** Records what KeyHandler shows when the canvas calls the screen. */
    static final class Probe implements GameScreen {
        /**
         * Value of actionFire seen inside the press hook and inside the release hook.
         */
        boolean fireAtPress;
        boolean fireAtRelease;
        /**
         * Counts keyReleased and pointerReleased calls alike.
         */
        int releases;
        /**
         * Starts at -1 so that it shows whether pointerDragged ran at all.
         */
        int dragY = -1;

        public void update(int delta) {
        }

        public void paint(Graphics g) {
        }

        public void keyPressed() {
            fireAtPress = KeyHandler.actionFire;
        }

        public void keyReleased() {
            fireAtRelease = KeyHandler.actionFire;
            releases++;
        }

        public void pointerPressed(int x, int y) {
        }

        public void pointerDragged(int y) {
            dragY = y;
        }

        public void pointerReleased() {
            releases++;
        }

        public void hideNotify() {
        }
    }

    @Test
    public void canvasCallsScreenAfterPressAndBeforeRelease() {
        GameScreen saved = Navigator.current;
        Probe probe = new Probe();
        // Navigator.current is swapped for the probe and set back at the end so that the running
        // game gets its screen back.
        Navigator.current = probe;
        Harness.key(-5);
        assertTrue(probe.fireAtPress);
        assertTrue(probe.fireAtRelease);
        assertFalse(KeyHandler.actionFire);
        Harness.drag(5, 77);
        Harness.tap(5, 5);
        assertEquals(77, probe.dragY);
        // One key release plus the release of the tap make two; the drag adds none.
        assertEquals(2, probe.releases);
        Navigator.current = saved;
    }

    @Test
    public void codesSetTheirFlags() {
        KeyHandler keys = new KeyHandler(Harness.canvas());
        // Each code is paired by index with the flag at the same position in the array below; 122
        // and 51 both map to keyZOr3.
        int[] codes = {-1, -2, -3, -4, -6, -7, 114, 116, 122, 51, 102, 103, 104, 118, 98, 110};
        for (int code : codes) {
            keys.keyPressed(code);
            // The flags are booleans read by value, so the array is rebuilt after every press to
            // see the current state.
            boolean[] flags = {KeyHandler.actionUp, KeyHandler.actionDown, KeyHandler.actionLeft,
                KeyHandler.actionRight, KeyHandler.leftSoftDown, KeyHandler.rightSoftDown, KeyHandler.keyR,
                KeyHandler.keyT, KeyHandler.keyZOr3, KeyHandler.keyZOr3, KeyHandler.keyF, KeyHandler.keyG,
                KeyHandler.keyH, KeyHandler.keyV, KeyHandler.keyB, KeyHandler.keyN};
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == code) {
                    assertTrue("code " + code, flags[i]);
                }
            }
            keys.keyReleased(code);
            assertFalse(KeyHandler.pressed);
        }
    }
}
