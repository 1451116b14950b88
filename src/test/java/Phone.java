/*
 * Launches GameMIDlet in a headless MicroEmulator inside the test JVM and plays it through key
 * events on its canvas. Every test begins with start or toMainMenu, which pick a language, answer
 * the sound question and skip the logos. Tests then act through menu, press, hold, type and bowl,
 * and poll the fields the game changes with waitFor. press and hold return only after the game's
 * event queue holds no events of code 48 or 64 and three more frames have run, so the next
 * assertion sees what the key did.
 */
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator without a window, in this JVM, and drives it as a player would. */
final class Phone {
    /**
     * Negative key codes for fire, the soft keys and the four directions; digit and symbol keys
     * are sent as their character codes through press and type.
     */
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    /**
     * Extra emulator options are copied in before the MIDlet class name, which stays the last
     * argument.
     */
    static GameMIDlet start(String... extra) {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        String[] args = {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "target/bowling.jad"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "GameMIDlet";
        Headless.main(all);
        // The bridge can still report a MIDlet from an earlier test, so only a new GameMIDlet
        // counts as started.
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && MIDletBridge.getCurrentMIDlet() != old);
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Waiting for screen 7, the language menu, gives every caller the same starting screen.
        waitFor("the language menu", () -> midlet.canvas.currentScreen == 7);
        return midlet;
    }

    /** English, no sound, the logos skipped: the main menu. */
    static GameCanvas toMainMenu() {
        return toMainMenu(start().canvas, 0, RIGHT_SOFT);
    }

    static GameCanvas toMainMenu(GameCanvas canvas, int language, int soundKey) {
        // Down cycles the language menu until the wanted id is selected, and fire confirms it.
        while (canvas.languageMenu.selected.id != language) {
            press(canvas, DOWN);
        }
        press(canvas, FIRE);
        waitFor("the sound question", () -> canvas.currentScreen == 43);
        press(canvas, soundKey);
        return skipLogos(canvas);
    }

    static GameCanvas skipLogos(GameCanvas canvas) {
        while (canvas.currentScreen != 8) {
            // Logo screens 4 to 6 are skipped with fire; other screens are left to advance by
            // themselves, polled every 50 ms.
            if (canvas.currentScreen >= 4 && canvas.currentScreen <= 6) {
                press(canvas, FIRE);
            }
            sleep(50);
        }
        return canvas;
    }

    /** Walks the main menu to the entries with these ids, selecting each. */
    static void menu(GameCanvas canvas, int... ids) {
        for (int id : ids) {
            MenuItem first = canvas.optionsMenu.selected;
            // Goes down until the id is selected; coming back round to the first entry means the
            // id is not in this menu, which fails at once instead of looping.
            while (canvas.optionsMenu.selected.id != id) {
                press(canvas, DOWN);
                if (canvas.optionsMenu.selected == first) {
                    throw new AssertionError("no entry " + id + " beside " + first.label);
                }
            }
            press(canvas, FIRE);
        }
    }

    /** Presses fire whenever the board in play waits for it, and times the gauge and the swing, until the condition holds. */
    static void bowl(GameCanvas canvas, String what, Condition until) {
        // Allows ten minutes, since a whole game can take many throws.
        long end = System.currentTimeMillis() + 600000;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out bowling until " + what);
            }
            GameBoard board = canvas.boards[canvas.activeBowler];
            int state = board.state;
            // The gauge (16) and swing (9) states wait for a value in range: pullback between
            // 17000 and 23000, or side speed below 1200000 either way. With hints on, fire is
            // pressed at once.
            boolean ready = canvas.hintsOn
                    || state == 16 && board.pullback > 17000 && board.pullback < 23000
                    || state == 9 && Math.abs(board.sideSpeed) < 1200000;
            if (canvas.currentScreen == 9 && canvas.screen == 2 && !board.computer
                    && (state == 3 || state == 5 || state == 7 || state == 8 || state == 20 || state == 23
                    || state == 25 || (state == 9 || state == 16) && ready)) {
                press(canvas, FIRE);
            } else if (canvas.currentScreen == 9 && canvas.screen == 2 && board.computer && (state == 20 || state == 23)) {
                press(canvas, FIRE);
            } else {
                sleep(10);
            }
        }
    }

    static void waitFor(String what, Condition condition) {
        // One minute, polling every 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure instead of swallowing it.
            throw new AssertionError(e);
        }
    }

    /** Presses a key, and waits until the game's loop has taken it and run on past the change it queued. */
    static void press(GameCanvas canvas, int key) {
        hold(canvas, key, 0);
    }

    static void hold(GameCanvas canvas, int key, long millis) {
        canvas.keyPressed(key);
        sleep(millis);
        canvas.keyReleased(key);
        waitFor("the key to be taken", () -> {
            // A stopped MIDlet takes no more keys, so without this the wait would time out.
            if (!canvas.midlet.running) {
                return true;
            }
            for (Object event : canvas.eventQueue.toArray()) {
                if (((GameEvent) event).code == 48 || ((GameEvent) event).code == 64) {
                    return false;
                }
            }
            return true;
        });
        // Three frame-time changes let the loop run past the change the key queued.
        for (int frame = 0; frame < 3; frame++) {
            long time = canvas.frameTime;
            waitFor("the next frame", () -> canvas.frameTime != time || !canvas.midlet.running);
        }
    }

    static void type(GameCanvas canvas, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(canvas, keys.charAt(i));
        }
    }
}
