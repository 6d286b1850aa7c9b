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

    static void update(int delta) {
        if (next != null) {
            current = next;
            next = null;
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (App.midlet != null) {
            long now = System.currentTimeMillis();
            synchronized (this) {
                current.update((int) (now - last));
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
        keys.keyPressed(keyCode);
        current.keyPressed();
    }

    protected synchronized void keyReleased(int keyCode) {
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
