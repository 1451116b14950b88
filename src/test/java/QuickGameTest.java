/*
 * Plays a full ten-frame quick game as the only bowler, starting with the tutorial while hints are
 * on. It checks aiming before a throw and steering while the ball rolls. It then checks that the
 * final total equals the sum of the roll scores and shows on the results screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest {

    @Test
    public void playsTenFramesAloneWithTheTutorialFirst() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 10, 27);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9 && canvas.screen == 2);
        GameBoard board = canvas.boards[0];
        Phone.waitFor("the first tutorial page", () -> board.state == 8);
        // The first tutorial page appears at state 8 on hint topic 16, and bowl then presses fire
        // until hints switch off.
        assertEquals(16, canvas.hintTopic);
        Phone.bowl(canvas, "the hints are done", () -> !canvas.hintsOn);

        Phone.bowl(canvas, "the next ball", () -> board.state == 8);
        int position = board.scrollX;
        // Holding left in state 8 must raise scrollX.
        Phone.hold(canvas, Phone.LEFT, 300);
        assertTrue(board.scrollX > position);
        Phone.bowl(canvas, "the ball rolls", () -> board.state == 19 && board.ballPhase == 32);
        // Right during ball phase 32 of state 19 must give a nonzero steer.
        Phone.hold(canvas, Phone.RIGHT, 100);
        assertNotEquals(0, board.steer);

        Phone.bowl(canvas, "the final score board", () -> canvas.screen == 8);
        int total = 0;
        // Twenty-one slots cover the most rolls ten frames can take: nine frames of two and three
        // in the tenth.
        for (int roll = 0; roll < 21; roll++) {
            total += board.scores[roll];
        }
        assertEquals(total, board.roundTotal);
        assertTrue(board.bonusDone);
        assertFalse(canvas.hintsOn);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the results", () -> canvas.screen == 16);
        assertTrue(canvas.scoreTextA.startsWith("Points " + total + "^Strikes: "));
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
    }
}
