import javax.microedition.lcdui.Graphics;

/**
 * A screen that the canvas (Navigator) runs: it gets the elapsed time, paints,
 * and takes the keys (read from KeyHandler) and the pointer.
 */
public interface GameScreen {

    void update(int delta);

    void paint(Graphics g);

    /**
     * No key code is passed, so the screen reads it from KeyHandler.
     */
    void keyPressed();

    void keyReleased();

    void pointerPressed(int x, int y);

    /**
     * Only the y of a drag is passed on.
     */
    void pointerDragged(int y);

    void pointerReleased();

    void hideNotify();
}
