/*
 * Launches the game once: the first startApp builds the Navigator, gives it a MenuScreen, shows it
 * and starts its loop thread. quit stops the music before it ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class App extends MIDlet {

    static App midlet;
    // the music track of the match: /music1.mid (the menus play /music0.mid)
    static int matchMusic = 1;
    private Navigator canvas;

    public App() {
        midlet = this;
    }

    protected void startApp() {
        // startApp is called again on resume, and this guard keeps a second canvas and loop thread
        // from starting.
        if (canvas == null) {
            canvas = new Navigator();
            Navigator.current = new MenuScreen(canvas);
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Sound.stop();
    }

    static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
