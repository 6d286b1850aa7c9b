import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's Headless host and drives its canvas. */
final class Harness {

    private static Navigator canvas;
    private static boolean started;

    private Harness() {
    }

    /** Starts the MIDlet once per JVM and waits until the canvas runs a screen. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Headless.main blocks, so it runs on a daemon thread that does not keep the JVM alive.
        // The system class loader makes the statics the tests read (App.midlet, Navigator.current)
        // the ones the running MIDlet writes.
        Thread thread = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "App"}));
        thread.setDaemon(true);
        thread.start();
        // Startup may take up to 60 s.
        if (!waitFor(() -> Navigator.current != null && App.midlet != null && appCanvas() != null, 60000)) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        canvas = appCanvas();
    }

    /** The canvas that App made and shows. */
    private static Navigator appCanvas() {
        try {
            Field f = App.class.getDeclaredField("canvas");
            f.setAccessible(true);
            return (Navigator) f.get(App.midlet);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes s the screen that the canvas runs, as the screens hand over (current and next). */
    static void show(GameScreen s) {
        synchronized (canvas()) {
            // next is set as well as current, so a pending handover cannot replace s.
            Navigator.current = Navigator.next = s;
        }
    }

    static Navigator canvas() {
        // The first use of the canvas starts the MIDlet.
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

    /** Polls cond every 10 ms until it holds or ms have passed; returns its last value. Once the game runs, cond is
     *  read under the canvas lock, as the game's updates run: a state it sees comes with all that its update wrote. */
    static boolean waitFor(BooleanSupplier cond, long ms) {
        // Before start, canvas is null and cond is polled without a lock. Java locks are
        // reentrant, so a caller that already holds the canvas lock does not block here.
        if (canvas != null) {
            BooleanSupplier unlocked = cond;
            cond = () -> {
                synchronized (canvas) {
                    return unlocked.getAsBoolean();
                }
            };
        }
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // One last check at the deadline, so a state reached just then still counts.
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
