import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The start (splash, logo, flags), the language choice and the music question. */
public class OpeningTest {

    private static MenuScreen menu;

    private static int state() {
        try {
            Field f = MenuScreen.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getInt(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new MenuScreen on the game's canvas, run up to the flags (state 2) with keys skipping splash and logo. */
    static void toFlags() {
        menu = new MenuScreen(Harness.canvas());
        Harness.show(menu);
        // Splash is state 3, the logo 5 and the flags 2. A key skips the splash and a tap skips
        // the logo.
        assertTrue(Harness.waitFor(() -> state() == 3, 10000));
        Harness.key(-5);
        assertTrue(Harness.waitFor(() -> state() == 5, 1000));
        Harness.tap(10, 10);
        assertTrue(Harness.waitFor(() -> state() == 2, 1000));
    }

    @Test
    public void startShowsSplashThenLogoThenFlags() {
        Harness.start();
        menu = new MenuScreen(Harness.canvas());
        Harness.show(menu);
        assertTrue(Harness.waitFor(() -> state() == 3, 10000));
        long start = System.currentTimeMillis();
        assertEquals(120, BaseballView.backgroundImage.getWidth()); // the splash, /inl.png
        assertTrue(Harness.waitFor(() -> state() == 5, 5000));
        long splash = System.currentTimeMillis() - start;
        // Without a key the splash stays between 1.2 and 3 seconds.
        assertTrue("splash for " + splash + " ms", splash > 1200 && splash < 3000);
        assertEquals(176, BaseballView.backgroundImage.getWidth()); // the logo, /logo.png
        assertTrue(Harness.waitFor(() -> state() == 2, 5000)); // the flags
        // The screen size seen by the game is 176 by 220.
        assertEquals(176, Navigator.width);
        assertEquals(220, Navigator.height);
    }

    @Test
    public void languageIsPickedWithArrowsOrTap() {
        toFlags();
        Harness.key(-4); // right
        Harness.key(-2); // down: row 1, column 1 = fr
        Harness.key(-5);
        assertEquals(4, state());
        assertEquals("/lang/fr/text.txt", Strings.path);
        assertEquals("Activer la musique ?", Strings.get("ENABLE_MUSIC"));

        toFlags();
        // a tap on the lower left flag: row 2, column 0 = it
        Harness.tap(BaseballView.getPanelX() + 2, BaseballView.getPanelY() + BaseballView.getPanelHeight() - 2);
        // State 4 is the music question, now in the chosen language.
        assertEquals(4, state());
        assertEquals("Gioca", Strings.get("PLAY"));
    }

    @Test
    public void musicAnswerSetsFlagAndOpensMenu() {
        toFlags();
        // FIRE straight away takes the first flag, English.
        Harness.key(-5); // en
        // DOWN moves from yes to no.
        Harness.key(-2); // no
        Harness.key(-5);
        assertTrue(Navigator.current instanceof DressUpScreen);
        assertEquals(false, Settings.musicOn);

        toFlags();
        Harness.key(-5);
        int h = BaseballView.iconHeight;
        // The yes and no buttons are stacked and centred, 2h + h/4 tall in all. This taps the
        // middle of the upper one: with height 220 and h 40 the top is (220 - 90) / 2 = 65, so the
        // tap is at y 85.
        Harness.tap(Display.width / 2, (Display.height - 2 * h - h / 4) / 2 + h / 2); // the upper button: yes
        assertTrue(Navigator.current instanceof DressUpScreen);
        assertEquals(true, Settings.musicOn);
        assertEquals("Play", Strings.get("PLAY"));
    }
}
