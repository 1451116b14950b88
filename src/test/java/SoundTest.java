/*
 * Plays through the language choice, sound question, logos, the main menu, a lane and the exit,
 * with the three sound players swapped for proxies that write each start and stop call, as "start
 * 0" or "stop 1", into the shared Vector played. Each phase empties played first, so its checks
 * see only the calls that phase caused. The test then checks the rolling and strike sounds, that
 * pausing stops sound, and that with mask 1 only sound 2 is started, and that exiting stops the
 * last sound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void musicAndEffectsPlayAsTheModeAllowsAndStopOnPauseAndExit() {
        GameCanvas canvas = Phone.start().canvas;
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the sound question", () -> canvas.currentScreen == 43);
        // The left soft key answers the sound question, and StartTest shows that this answer
        // leaves mask at 3.
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the logos", () -> canvas.currentScreen == 4);
        Vector played = new Vector();
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of i to tag its calls with the player
            // number.
            int index = i;
            // The proxies go in after the logo screen has appeared but before the logos are
            // skipped, so the music start on player 0 is caught.
            canvas.soundManager.players[i] = Proxy.newProxyInstance(Player.class.getClassLoader(),
                    new Class[] {Player.class}, (proxy, method, args) -> {
                        if (method.getName().equals("start") || method.getName().equals("stop")) {
                            played.addElement(method.getName() + " " + index);
                        }
                        // Returning null is enough for void methods such as start and stop.
                        return null;
                    });
        }
        Phone.skipLogos(canvas);
        assertTrue(played.contains("start 0"));

        Phone.menu(canvas, 12, 22);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 10, 27);
        GameBoard board = canvas.boards[0];
        Phone.bowl(canvas, "the ball rolls", () -> board.state == 19);
        Phone.waitFor("the rolling sound", () -> played.contains("start 1"));
        // Cleared so the pause check below sees only calls made by the pause.
        played.removeAllElements();
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(3, canvas.screen);
        assertTrue(played.contains("stop 1"));
        Phone.press(canvas, Phone.FIRE);
        Phone.bowl(canvas, "the pins are hit", () -> board.hit[0] || board.state == 20);
        // A roll can end in state 20 without hitting pin 0, and then no strike sound is waited
        // for.
        if (board.hit[0]) {
            Phone.waitFor("the strike sound", () -> played.contains("start 2"));
        }

        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 12, 21);
        assertEquals(0, canvas.soundManager.mask);
        // Choosing 21 again moves mask from 0 to 1.
        Phone.menu(canvas, 21);
        assertEquals(1, canvas.soundManager.mask);
        played.removeAllElements();
        // With mask 1 the two calls together record a stop of every player and a start of player 2
        // only, so sound 0 is never started.
        canvas.soundManager.playSound((byte) 0, 1);
        canvas.soundManager.playSound((byte) 2, 1);
        assertEquals("[stop 0, stop 1, stop 2, start 2]", played.toString());

        played.removeAllElements();
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 24, 25);
        // Exiting ends the midlet, and the sound still playing, player 2, must be stopped on the
        // way out.
        Phone.waitFor("the end", () -> !canvas.midlet.running);
        assertTrue(played.contains("stop 2"));
    }
}
