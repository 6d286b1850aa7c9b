import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's Headless host and drives its canvas. */
final class Harness {

    private static Navigator canvas;

    private Harness() {
    }

    /** Starts the MIDlet once per JVM and waits until the canvas runs a screen. */
    static synchronized void start() {
        if (canvas != null) {
            return;
        }
        Thread thread = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "App"}));
        thread.setDaemon(true);
        thread.start();
        if (!waitFor(() -> Navigator.current != null && App.midlet != null
                && javax.microedition.lcdui.Display.getDisplay(App.midlet).getCurrent() instanceof Navigator, 20000)) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        canvas = (Navigator) javax.microedition.lcdui.Display.getDisplay(App.midlet).getCurrent();
    }

    static Navigator canvas() {
        start();
        return canvas;
    }

    static void key(int code) {
        press(code);
        release(code);
    }

    static void press(int code) {
        canvas().keyPressed(code);
    }

    static void release(int code) {
        canvas().keyReleased(code);
    }

    static void tap(int x, int y) {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
    }

    static void drag(int x, int y) {
        canvas().pointerDragged(x, y);
    }

    /** Polls cond every 10 ms until it holds or ms have passed; returns its last value. */
    static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return cond.getAsBoolean();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return cond.getAsBoolean();
            }
        }
        return true;
    }
}
