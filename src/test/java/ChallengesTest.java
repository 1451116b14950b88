/*
 * Covers the two challenge modes reached from menu entry 28. The pyramid test bowls until a throw
 * marks a pyramid cell. Each throw must mark the cell whose number equals the pins knocked down,
 * or set pyramidHit to -1 when nothing fell. The test then forces every mark on to finish and read
 * the throw count. The pin setup test turns off two slots on the grid, bowls at the eight pins
 * left, and checks that the game returns to the grid with that choice kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengesTest {

    @Test
    public void pyramidMarksTheNumberOfPinsKnockedDown() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 10, 28, 38);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9 && canvas.matchType == 64);
        GameBoard board = canvas.boards[0];
        int marked = 0;
        while (marked == 0) {
            // Kept so the second bowl can wait until the frame counter moves past this throw.
            int frame = board.frame;
            Phone.bowl(canvas, "the pyramid", () -> board.state == 23);
            int knocked = board.pinsDown;
            // Counted afresh for each throw, and the loop ends at the first throw that leaves a
            // mark; when pins fell, exactly one of the 21 cells must be marked.
            marked = 0;
            for (int i = 0; i < 21; i++) {
                marked += canvas.pyramidMarks[i] ? 1 : 0;
            }
            if (knocked > 0) {
                assertEquals(1, marked);
                assertEquals(knocked, canvas.pyramidNumbers[canvas.pyramidHit]);
                assertTrue(canvas.pyramidMarks[canvas.pyramidHit]);
            } else {
                assertEquals(-1, canvas.pyramidHit);
            }
            Phone.bowl(canvas, "the next throw", () -> board.frame > frame);
        }
        // Setting all 21 marks by hand completes the pyramid without bowling it out, so the next
        // throws end it and show the summary on screen 18.
        for (int i = 0; i < 21; i++) {
            canvas.pyramidMarks[i] = true;
        }
        Phone.bowl(canvas, "the end of the pyramid", () -> canvas.screen == 18);
        // The summary text starts with the throw count, which is the board's frame counter,
        // followed by a caret line break.
        assertTrue(canvas.scoreTextA.startsWith("Throws: " + board.frame + "^"));
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
    }

    @Test
    public void pinSetupBowlsAtThePinsSetAndReturnsToTheGrid() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 10, 28, 39);
        Phone.waitFor("the grid", () -> canvas.currentScreen == 39);
        GameBoard board = canvas.boards[0];
        // Fire on the grid toggles the selected slot, and slot 0 goes inactive here.
        Phone.press(canvas, Phone.FIRE);
        assertFalse(board.active[0]);
        // Up then right lands on slot 2, which fire turns off too, and left soft starts bowling.
        Phone.press(canvas, Phone.UP);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(2, canvas.selectedSlot);
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the lane", () -> canvas.currentScreen == 9);
        // Two slots off leave eight pins; the removed ones are already set in hit while pin 1 is
        // not.
        assertEquals(8, board.pinCount);
        assertTrue(board.hit[0] && board.hit[2] && !board.hit[1]);
        Phone.bowl(canvas, "the grid again", () -> canvas.currentScreen == 39);
        // Back on the grid, both removed slots are still off, so the setup carries over the round.
        assertFalse(board.active[0] || board.active[2]);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
    }
}
