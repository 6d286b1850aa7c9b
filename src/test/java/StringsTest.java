import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text files: KEY=text lines, UTF-8, \n as a line break, every key in every language. */
public class StringsTest {

    private static final String[] KEYS = {"CONF_MENU", "CONT_K", "DIFF_1", "DIFF_2", "DIFF_3", "ENABLE_MUSIC",
        "HINT_1", "HINT_2", "HINT_3", "HINT_4", "HINT_5", "HINT_6", "INSTRUCTIONS", "INSTRUCTIONS_KEY", "ITM_DIF",
        "ITM_INN", "ITM_OP", "ITM_PL", "MSS_1", "MSS_2", "MSS_3", "MSS_4", "MSS_5", "MSS_6", "MUSIC", "OFF", "ON",
        "PLAY", "QUIT", "REALLY_QUIT", "S1", "S2", "SIDE"};

    @Test
    public void everyLanguageHasEveryKey() {
        // the running game reads the texts on its own thread, under the canvas lock
        synchronized (Harness.canvas()) {
            // The path is put back afterwards so the other tests keep their language.
            String saved = Strings.path;
            for (String lang : new String[] {"en", "de", "es", "fr", "it", "pt"}) {
                Strings.path = "/lang/" + lang + "/text.txt";
                for (String key : KEYS) {
                    String text = Strings.get(key);
                    // Every key must give a non-empty text that contains no '='.
                    assertTrue(lang + " " + key, text != null && text.length() > 0 && text.indexOf('=') < 0);
                }
                // A \n in the file becomes a real line break, never at the start of the text.
                assertTrue(lang, Strings.get("INSTRUCTIONS_KEY").indexOf('\n') > 0);
            }
            Strings.path = "/lang/de/text.txt";
            // The umlauts check that the file is decoded as UTF-8.
            assertEquals("Zurück zum Hauptmenü?", Strings.get("CONF_MENU"));
            Strings.path = saved;
        }
    }
}
