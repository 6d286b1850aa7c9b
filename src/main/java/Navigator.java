/*
 * Runs the game loop on its own thread: each pass hands over to a pending next screen, updates the
 * current screen with the elapsed time, repaints, and waits 20 ms. Updates and the key and pointer
 * events all lock the canvas, so a screen never gets input in the middle of an update. Screens
 * switch by setting next.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Navigator extends Canvas implements Runnable {

    static GameScreen current;
    static GameScreen next;
    static int width;
    static int height;
    private KeyHandler keys;

    Navigator() {
        setFullScreenMode(true);
        keys = new KeyHandler(this);
    }

    // Hands over to the screen set as next
    static void update(int delta) {
        if (next != null) {
            current = next;
            next = null;
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // a frame counts at most 100 ms, so a long load does not eat the next screen's time
            int delta = (int) Math.min(now - last, 100);
            synchronized (this) {
                update(delta);
                current.update(delta);
            }
            last = now;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        current.paint(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        // KeyHandler is told first so the screen can read the new key from it.
        keys.keyPressed(keyCode);
        current.keyPressed();
    }

    protected synchronized void keyReleased(int keyCode) {
        // The screen handles the release while KeyHandler still holds the key.
        current.keyReleased();
        keys.keyReleased(keyCode);
    }

    protected synchronized void pointerPressed(int x, int y) {
        current.pointerPressed(x, y);
    }

    protected synchronized void pointerDragged(int x, int y) {
        current.pointerDragged(y);
    }

    protected synchronized void pointerReleased(int x, int y) {
        current.pointerReleased();
    }

    protected void hideNotify() {
        current.hideNotify();
    }
}
