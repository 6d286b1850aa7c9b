/*
 * Drives the menu screens through the game's canvas. menu() waits for the running MIDlet to finish
 * its opening, sets English texts, shows a fresh DressUpScreen and puts the selection on Play;
 * choose, button and tapButton then reach a menu button by arrows or by tapping its centre.
 * Private fields, static or not, are read through get and num to check states, the scroll
 * position, the wrapped text lines and the setup choices. The quit test starts this class's own
 * main in a separate JVM, because confirming the quit destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Main menu, About, Instructions, music toggle, quit and the match setup (DressUpScreen). */
public class MenuTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

    /**
     * A Class argument reads a static field with a null receiver; any reflective failure becomes
     * an unchecked exception so that tests need no throws clauses.
     */
    static Object get(Object o, String name) {
        try {
            Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o instanceof Class ? null : o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only fits fields declared int; the cast fails on any other type.
     */
    static int num(Object o, String name) {
        return ((Integer) get(o, name)).intValue();
    }

    /** Puts a fresh DressUpScreen on the game's canvas, once the MIDlet has loaded its art, with the English texts. */
    static DressUpScreen menu() {
        Harness.start();
        // Waits up to 20 seconds until the opening MenuScreen is either gone or past state 1.
        assertTrue(Harness.waitFor(() -> !(Navigator.current instanceof MenuScreen) || num(Navigator.current, "state") > 1, 20000));
        // The path is set before the screen is built so that its texts come from the English file.
        Strings.path = "/lang/en/text.txt";
        DressUpScreen s = new DressUpScreen(Harness.canvas(), false);
        Harness.show(s);
        // One update tick under the canvas lock brings the screen to state 1; UP then sets the
        // selection to Play, 0.
        synchronized (Harness.canvas()) {
            s.update(20);
        }
        assertEquals(1, num(s, "state"));
        Harness.key(UP);
        assertEquals(0, BaseballView.getSelectedButton());
        return s;
    }

    /** Moves the menu selection to button i (0 Play, 1 About, 2 Instructions, 3 Music) with the arrows. */
    static void choose(int i) {
        // UP always gives 0 and DOWN from 0 gives 1; each RIGHT adds one, so button 3 is UP, DOWN,
        // RIGHT, RIGHT.
        Harness.key(UP);
        if (i > 0) {
            Harness.key(DOWN);
        }
        for (int k = 1; k < i; k++) {
            Harness.key(RIGHT);
        }
        assertEquals(i, BaseballView.getSelectedButton());
    }

    /** Top-left corner of menu button i as drawButtons lays it out. */
    static int[] button(int i) {
        int x = num(BaseballView.class, "buttonsX"), y = num(BaseballView.class, "buttonsY");
        int gap = num(BaseballView.class, "buttonGap"), w = BaseballView.iconWidth;
        // Button 0 sits alone in the top row, one icon and one gap right of buttonsX; buttons 1 to
        // 3 form the row below, for example button 2 at x + w + gap, y + gap + w.
        return i == 0 ? new int[] {x + w + gap, y} : new int[] {x + (i - 1) * (w + gap), y + gap + w};
    }

    static void tapButton(int i) {
        int[] p = button(i);
        Harness.tap(p[0] + BaseballView.iconWidth / 2, p[1] + BaseballView.iconHeight / 2);
    }

    @Test
    public void mainMenuMovesWithArrowsAndPicksWithEnterOrTap() {
        DressUpScreen s = menu();
        // Traced: DOWN 0→1, RIGHT →2, →3, RIGHT wraps 3→0, DOWN →1, LEFT →0, DOWN →1, UP →0.
        int[] keys = {DOWN, RIGHT, RIGHT, RIGHT, DOWN, LEFT, DOWN, UP};
        int[] expected = {1, 2, 3, 0, 1, 0, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            Harness.key(keys[i]);
            assertEquals("after key " + i, expected[i], BaseballView.getSelectedButton());
        }
        Harness.key(FIRE);
        assertEquals(14, num(s, "state"));
        // A fresh screen is needed because FIRE has already left the menu; tapping Play must reach
        // the same setup state 14.
        s = menu();
        tapButton(0);
        assertEquals(14, num(s, "state"));
    }

    @Test
    public void aboutShowsVersionAndRightSoftKeyReturns() {
        DressUpScreen s = menu();
        choose(1);
        Harness.key(FIRE);
        assertEquals(17, num(s, "state"));
        assertTrue(BaseballView.menuImage != null);
        // The version shown is the MIDlet-Version application property with a VERSION: prefix.
        assertEquals("VERSION: " + ((MIDlet) App.midlet).getAppProperty("MIDlet-Version"), get(s, "versionText"));
        Harness.key(RSOFT);
        assertEquals(1, num(s, "state"));
        tapButton(1);
        assertEquals(17, num(s, "state"));
    }

    @Test
    public void instructionsScrollByKeysAndDrag() {
        DressUpScreen s = menu();
        choose(2);
        Harness.key(FIRE);
        assertEquals(2, num(s, "state"));
        // Scrolling is only possible when the instructions are taller than the panel, and each
        // DOWN or UP moves scrollIndex by one line.
        assertTrue("instructions longer than the panel", ((Boolean) get(BaseballView.class, "scrollable")).booleanValue());
        assertEquals(0, num(BaseballView.class, "scrollIndex"));
        Harness.key(DOWN);
        Harness.key(DOWN);
        assertEquals(2, num(BaseballView.class, "scrollIndex"));
        Harness.key(UP);
        assertEquals(1, num(BaseballView.class, "scrollIndex"));
        int x = BaseballView.getPanelX() + BaseballView.getPanelWidth() / 2;
        int y = BaseballView.getPanelY() + BaseballView.getPanelHeight() / 2;
        int lh = TextRenderer.lineHeight(2);
        // Dragging up by one line height per step scrolls down by one line each time: 1 + 2 = 3.
        Harness.canvas().pointerPressed(x, y);
        Harness.drag(x, y - lh);
        Harness.drag(x, y - 2 * lh);
        assertEquals(3, num(BaseballView.class, "scrollIndex"));
        // Drags at y - lh, y and y + lh move three lines down from the last point y - 2lh,
        // bringing the index back from 3 to 0.
        for (int k = -1; k < 2; k++) {
            Harness.drag(x, y + k * lh);
        }
        assertEquals(0, num(BaseballView.class, "scrollIndex"));
        Harness.canvas().pointerReleased(x, y);
        Harness.key(RSOFT);
        assertEquals(1, num(s, "state"));
    }

    @Test
    public void musicButtonTogglesTheOneFlagAndItsIcon() {
        menu();
        boolean on = Settings.musicOn;
        choose(3);
        Harness.key(FIRE);
        assertEquals(!on, Settings.musicOn);
        // buttonValues[3] becomes 4 when music is turned off and 3 when it is turned on; the tap
        // toggles both back.
        assertEquals(on ? 4 : 3, ((int[]) get(BaseballView.class, "buttonValues"))[3]);
        tapButton(3);
        assertEquals(on, Settings.musicOn);
        assertEquals(on ? 3 : 4, ((int[]) get(BaseballView.class, "buttonValues"))[3]);
    }

    @Test
    public void setupChoicesGoToTheCoinTossAndTheMatch() {
        DressUpScreen s = menu();
        Harness.key(FIRE);
        assertEquals(14, num(s, "state"));
        // From field 0: RIGHT selects field 1 and DOWN moves the second team to 2, RIGHT and DOWN
        // move the innings choice to 6, and RIGHT with two DOWNs sets the difficulty to hard.
        for (int k : new int[] {RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, DOWN}) {
            Harness.key(k);
        }
        Harness.key(LSOFT);
        assertEquals(16, num(s, "state"));
        assertEquals(0, Avatar.teamA);
        assertEquals(2, Avatar.teamB);
        assertEquals(6, Avatar.innings);
        assertTrue(Avatar.isHard());
        int side = num(s, "aiIndex");
        // The coin-toss text depends on aiIndex: MSS_5 for 0, otherwise MSS_6, then a blank line
        // and the upper-cased CONT_K.
        String toss = Strings.get(side == 0 ? "MSS_5" : "MSS_6");
        assertEquals(toss + "\n \n" + Strings.get("CONT_K").toUpperCase(), get(s, "textBuffer").toString());
        Harness.key(RSOFT);
        assertEquals(14, num(s, "state"));
        Harness.key(RSOFT);
        assertEquals(1, num(s, "state"));
        // After going back to the main menu and into setup again, LSOFT with no changes reports 9
        // innings.
        Harness.key(FIRE);
        Harness.key(LSOFT);
        assertEquals(9, Avatar.innings);
        side = num(s, "aiIndex");
        // Under the lock the new GameScreen2 cannot run; the setup screen is shown again so that
        // FIRE can be checked the same way as the tap.
        synchronized (Harness.canvas()) {
            Harness.tap(Display.width / 2, Display.height / 2);
            assertTrue(Navigator.current instanceof GameScreen2);
            Harness.show(s);
            Harness.key(FIRE);
            assertTrue(Navigator.current instanceof GameScreen2);
            // mode is 1 when aiIndex is 0 and 0 otherwise.
            assertEquals(side == 0 ? 1 : 0, num(Navigator.current, "mode"));
            Harness.show(s);
        }
    }

    @Test
    public void quitAsksAndRightSoftKeyReturns() {
        DressUpScreen s = menu();
        Harness.key(RSOFT);
        assertEquals(3, num(s, "state"));
        Vector<?> lines = (Vector<?>) get(BaseballView.class, "centeredTextLines");
        // Joining the wrapped lines with single spaces must give the whole question back, so
        // wrapping breaks only at spaces.
        assertEquals(Strings.get("REALLY_QUIT").toUpperCase(), String.join(" ", lines.stream().map(Object::toString).toArray(String[]::new)));
        Harness.key(RSOFT);
        assertEquals(1, num(s, "state"));
    }

    /** The quit ends the MIDlet, so it runs in a JVM of its own: exit status 0 once the MIDlet is destroyed. */
    public static void main(String[] args) {
        // Stays false, and so gives exit status 1, if any step throws or the MIDlet context is
        // still there after five seconds.
        boolean destroyed = false;
        try {
            menu();
            Harness.key(RSOFT);
            Harness.key(LSOFT);
            // RSOFT opens the quit question and LSOFT confirms it; microemu's MIDletBridge returns
            // no context once the MIDlet is destroyed.
            destroyed = Harness.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(App.midlet) == null, 5000);
        } finally {
            System.exit(destroyed ? 0 : 1);
        }
    }

    @Test
    public void quitLeftSoftKeyEndsTheMidlet() throws Exception {
        // Runs this class's main with the same Java and classpath; its output goes to
        // target/quit-test.log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "MenuTest")
                .redirectErrorStream(true).redirectOutput(new File("target", "quit-test.log")).start();
        // A run that lasts longer than 60 seconds fails the test instead of blocking it.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    public void setupWrapsAroundAndNeverPicksTheSameTeam() {
        DressUpScreen s = menu();
        Harness.key(FIRE);
        // UP on the first team wraps from 0 to 7, so there are teams 0 to 7; two DOWNs go 7→0→1.
        Harness.key(UP);
        assertEquals(7, num(s, "itemAvatar1"));
        Harness.key(DOWN);
        // The second team ends at 0 after the first one reaches 1, so the two are never the same.
        Harness.key(DOWN);
        assertEquals(1, num(s, "itemAvatar1"));
        assertEquals(0, num(s, "itemAvatar2"));
        // Field selection wraps both ways: LEFT from 0 gives 3, RIGHT from 3 gives 0.
        Harness.key(LEFT);
        assertEquals(3, num(s, "selection"));
        Harness.key(RIGHT);
        assertEquals(0, num(s, "selection"));
        // Ten DOWNs and then ten UPs on each of the four fields; after four RIGHTs the selection
        // is back at field 0.
        for (int field = 0; field < 4; field++) {
            for (int k = 0; k < 20; k++) {
                Harness.key(k < 10 ? DOWN : UP);
                int a = num(s, "itemAvatar1"), b = num(s, "itemAvatar2");
                assertNotEquals(a, b);
                assertTrue(a >= 0 && a < 8 && b >= 0 && b < 8);
                assertTrue(num(s, "inningsIndex") < 3 && num(s, "difficulty") < 3);
            }
            Harness.key(RIGHT);
        }
        int[] diffs = new int[4];
        for (int k = 0; k < 4; k++) {
            diffs[k] = num(s, "difficulty");
            Harness.key(LEFT);
            // Each round goes LEFT to the difficulty field, steps it with DOWN and returns with
            // RIGHT; with three values, three steps bring it back to where it started.
            Harness.key(DOWN);
            Harness.key(RIGHT);
        }
        assertEquals(diffs[0], diffs[3]);
        assertNotEquals(diffs[0], diffs[1]);
    }

    @Test
    public void setupTapSelectsAFieldThenChangesIt() {
        DressUpScreen s = menu();
        Harness.key(FIRE);
        // The first tap on a field only selects it; a second tap on the same spot changes its
        // value.
        int y = num(s, "avatarTop") + 2;
        int x = num(s, "avatarRightX") + 2;
        Harness.tap(x, y);
        assertEquals(1, num(s, "selection"));
        int b = num(s, "itemAvatar2");
        Harness.tap(x, y);
        assertNotEquals(b, num(s, "itemAvatar2"));
        // A tap just below avatarBottomY selects field 3.
        Harness.tap(x, num(s, "avatarBottomY") + 2);
        assertEquals(3, num(s, "selection"));
    }

    @Test
    public void messageTextScrollsByItsOwnLinesAndIsDrawnAtY() {
        menu();
        // The box is one line high, so one of the three lines shows and the text would scroll.
        BaseballView.setCenteredText("ONE TWO THREE", 10, TextRenderer.lineHeight(2), 2, false); // one line of three shows
        // Setting the left text recomputes scrollable, here false because both of its lines fit.
        BaseballView.setLeftText("STRIKE\nPRESS ANY KEY", Display.width, Display.height);
        assertFalse((Boolean) get(BaseballView.class, "scrollable")); // both lines show
        BaseballView.drawLeftText(Image.createImage(Display.width, Display.height).getGraphics(), 0, 30);
        // After drawing at y 30, textDrawY stands two lines of font 1 below the top offset: 30 +
        // leftTopOffset + 2 × lineHeight(1).
        assertEquals(30 + num(BaseballView.class, "leftTopOffset") + 2 * TextRenderer.lineHeight(1), num(BaseballView.class, "textDrawY"));
    }

    @Test
    public void buttonGridHitTestingMatchesTheDrawnIcons() {
        menu();
        int w = BaseballView.iconWidth, h = BaseballView.iconHeight;
        for (int i = 0; i < 4; i++) {
            int[] p = button(i);
            // Pixels are checked from 1 to w - 2 and h - 2, leaving out the icon's edge pixels.
            for (int dx = 1; dx < w - 1; dx++) {
                for (int dy = 1; dy < h - 1; dy++) {
                    assertTrue(BaseballView.isButtonHit(p[0] + dx, p[1] + dy));
                    assertEquals("button " + i, i, BaseballView.buttonIndexAt(p[0] + dx, p[1] + dy));
                }
            }
        }
        int[] p = button(1);
        // A point just left of button 1 and a point just above button 0 hit no button.
        assertTrue(!BaseballView.isButtonHit(p[0] - 1, p[1]) && !BaseballView.isButtonHit(p[0], button(0)[1] - 1));
    }

    @Test
    public void textIsWrappedToTheWidthAndScrollsWithinItsLines() {
        menu();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("word").append(i).append(' ');
        }
        // Forty words wrapped to 100 pixels in a box five lines high.
        BaseballView.setCenteredText(text.toString().trim(), 100, 5 * TextRenderer.lineHeight(2), 2, false);
        Vector<?> lines = (Vector<?>) get(BaseballView.class, "centeredTextLines");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(TextRenderer.width(lines.elementAt(i).toString(), 2) <= 100);
            joined.append(lines.elementAt(i).toString().trim()).append(' ');
        }
        // The builder ends with a space after word39, and so does the join, so equality proves
        // that no word is lost, split or reordered.
        assertEquals(text.toString(), joined.toString());
        // Scrolling stops with the last five lines showing, at lines.size() - 5, and at 0 going
        // up.
        int max = lines.size() - 5;
        for (int i = 0; i < lines.size() + 2; i++) {
            BaseballView.scrollDown();
        }
        assertEquals(max, num(BaseballView.class, "scrollIndex"));
        for (int i = 0; i < lines.size() + 2; i++) {
            BaseballView.scrollUp();
        }
        assertEquals(0, num(BaseballView.class, "scrollIndex"));
        // Compared with the target of 100, a position one full line height away steps scrollIndex
        // by one and returns true, while one pixel less returns false.
        BaseballView.setScrollTarget(100);
        assertTrue(!BaseballView.updateScroll(100 - TextRenderer.lineHeight(2) + 1));
        assertTrue(BaseballView.updateScroll(100 - TextRenderer.lineHeight(2)));
        assertEquals(1, num(BaseballView.class, "scrollIndex"));
    }
}
