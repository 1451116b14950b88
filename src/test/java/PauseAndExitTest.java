/*
 * Drives the pause screens and the exit question. The first test pauses and resumes by key, then
 * shows another Form to check that the game pauses itself when hidden, and quits from the pause
 * menu to the main menu. The second test declines exit and then confirms it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseAndExitTest {

    @Test
    public void pauseResumesOrQuitsToTheMenuAndHidingPauses() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 12, 22);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 10, 27);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9 && canvas.screen == 2);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        // Right soft on the lane opens pause (screen 3), and fire resumes play (screen 2).
        assertEquals(3, canvas.screen);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(2, canvas.screen);

        Display display = Display.getDisplay(canvas.midlet);
        // Showing another displayable hides the canvas, which must bring up the pause screen
        // without any key.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause", () -> canvas.screen == 3);
        display.setCurrent(canvas);
        // Right soft toggles between pause screens 3 and 4, and left soft from 4 returns to the
        // main menu.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(4, canvas.screen);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(3, canvas.screen);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
    }

    @Test
    public void exitAsksAndYesEndsTheMidlet() {
        GameCanvas canvas = Phone.toMainMenu();
        GameMIDlet midlet = canvas.midlet;
        // Entry 26 under exit returns to the main menu with exit still selected.
        Phone.menu(canvas, 24, 26);
        assertEquals(24, canvas.optionsMenu.selected.id);
        assertEquals(8, canvas.currentScreen);
        // Entry 25 ends the MIDlet, which also clears its canvas reference.
        Phone.menu(canvas, 24, 25);
        Phone.waitFor("the end", () -> !midlet.running);
        assertNull(midlet.canvas);
        assertFalse(midlet.running);
    }
}
