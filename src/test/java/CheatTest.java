/*
 * Checks that the cheat code acts as a toggle, along with the two skip keys used on the lane. With
 * hints toggled off, a quick game is started. There '#' advances to the next frame with 100 points
 * and '*' jumps to the score board with 200. Typing the code again at the menu switches the cheat
 * off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    @Test
    public void theCodeTogglesTheCheatAndStarAndHashSkipAhead() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.press(canvas, '#');
        Phone.type(canvas, "643810");
        assertTrue(canvas.cheatEnabled);
        Phone.menu(canvas, 12, 22);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 10, 27);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9 && canvas.screen == 2);
        GameBoard board = canvas.boards[0];
        Phone.press(canvas, '#');
        Phone.waitFor("the next frame", () -> board.frame == 1);
        assertEquals(100, board.roundTotal);
        Phone.press(canvas, '*');
        assertEquals(8, canvas.screen);
        assertEquals(200, board.roundTotal);
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
        Phone.type(canvas, "643810");
        assertFalse(canvas.cheatEnabled);
    }
}
