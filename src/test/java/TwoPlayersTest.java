/*
 * Starts a game between two human bowlers and checks that turns pass between them and that the
 * closing screen scores both. The code "643810" is typed on the main menu before menu ids 10 and
 * 44 open screen 44. There bowler 1 is picked for A and bowler 2 for B. FIRE opens the lane with
 * matchType 48, both portraits loaded and neither board played by the computer. Each bowl call
 * runs until the turn changes, so each board ends on frame 2. The '*' key leads to the score
 * screen, and FIRE from there goes back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayersTest {

    @Test
    public void twoBowlersTakeTurnsAndBothBoardsShowAtTheEnd() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.type(canvas, "643810");
        Phone.menu(canvas, 10, 44);
        assertEquals(44, canvas.currentScreen);
        // Right moves the first pick to 1, then down and right move the second pick to 2.
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(1, canvas.selectedA);
        assertEquals(2, canvas.selectedB);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9 && canvas.matchType == 48);
        assertNotNull(canvas.portraits[1]);
        assertNotNull(canvas.portraits[2]);
        GameBoard first = canvas.boards[0];
        GameBoard second = canvas.boards[1];
        assertFalse(first.computer || second.computer);

        Phone.bowl(canvas, "the second player's turn", () -> canvas.activeBowler == 1);
        assertEquals(2, first.frame);
        Phone.bowl(canvas, "the first player's turn again", () -> canvas.activeBowler == 0);
        assertEquals(2, second.frame);
        // The first board has not reached state 22 after one frame each.
        assertTrue(first.state != 22);

        Phone.press(canvas, '*');
        assertEquals(8, canvas.screen);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(16, canvas.screen);
        // Each score line starts with "Points " followed by that board's roundTotal.
        assertTrue(canvas.scoreTextA.startsWith("Points " + first.roundTotal));
        assertTrue(canvas.scoreTextB.startsWith("Points " + second.roundTotal));
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
    }
}
