import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator without a window, in this JVM, and drives it as a player would. */
final class Phone {
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    static GameMIDlet start() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "target/bowling.jad", "GameMIDlet"});
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the language menu", () -> midlet.canvas.lastScreen == 7);
        return midlet;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a key, and waits until the game's loop has taken it. */
    static void press(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        waitFor("the key to be handled", () -> canvas.eventQueue.isEmpty() || !hasKeys(canvas));
        sleep(120);
    }

    private static boolean hasKeys(GameCanvas canvas) {
        synchronized (canvas.eventQueue) {
            for (int i = 0; i < canvas.eventQueue.size(); i++) {
                if (((GameEvent) canvas.eventQueue.elementAt(i)).code == 48) {
                    return true;
                }
            }
        }
        return false;
    }
}
