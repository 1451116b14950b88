/*
 * Plays a career run from start to finish with the cheat code on. It covers the first match
 * against the computer bowler with sprite 1 and a score comparison where the player's skill is at
 * or below the lower bound, which leads to the bar mini-game. It then skips nine more opponents
 * one by one with the star key. Each stage waits on canvas and board fields the game updates, so
 * the steps must run in this order, and the last asserts check the career stats left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CareerTest {

    @Test
    public void matchBarAndNineOpponents() {
        GameCanvas canvas = Phone.toMainMenu();
        // Typing the six digits on the main menu switches the cheat on before the career is
        // entered.
        Phone.type(canvas, "643810");
        assertTrue(canvas.cheatEnabled);
        Phone.menu(canvas, 10, 29);
        assertEquals(33, canvas.currentScreen);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the match", () -> canvas.currentScreen == 9 && canvas.matchType == 32);
        GameBoard player = canvas.boards[0];
        GameBoard cpu = canvas.boards[1];
        assertTrue(cpu.computer);
        assertEquals(1, cpu.bowler.sprite);
        Phone.waitFor("the opponent", () -> player.state == 7);
        assertNotEquals("", player.message);

        Phone.bowl(canvas, "the opponent's turn", () -> canvas.activeBowler == 1);
        Phone.waitFor("the opponent's approach", () -> cpu.state == 8);
        // Left soft during the opponent's approach (state 8) puts the computer board straight into
        // state 20.
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(20, cpu.state);
        Phone.bowl(canvas, "the score comparison", () -> canvas.currentScreen == 41);
        // At the comparison screen (41) the player's skill must be at or below lowerBound, and
        // right soft then leads on to the bar screen (40).
        assertTrue(canvas.dudeStats.skill <= canvas.lowerBound);

        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor("the bar", () -> canvas.currentScreen == 40);
        int skill = canvas.dudeStats.skill;
        // Fire steps through the bar until the lane returns, except in bar phase 1 with no hint
        // showing, where holding right for 200 ms plays the mini-game; skill must rise as a
        // result.
        while (canvas.currentScreen != 9) {
            if (canvas.currentScreen == 40 && canvas.barPhase == 1 && !canvas.barHintShown) {
                Phone.hold(canvas, Phone.RIGHT, 200);
            } else {
                Phone.press(canvas, Phone.FIRE);
            }
        }
        assertTrue(canvas.dudeStats.skill > skill);
        assertFalse(canvas.barHintsOn);

        for (int opponent = 1; opponent <= 9; opponent++) {
            // Copied into an effectively final local so the lambda can read it.
            int current = opponent;
            Phone.waitFor("match " + opponent, () -> canvas.currentScreen == 9 && canvas.screen == 2
                    && canvas.boards[1].bowler.sprite == current);
            assertNotNull(canvas.portraits[opponent]);
            // Star jumps straight to the score board (screen 8), and two fires move past the
            // results (screen 16) on to the next opponent.
            Phone.press(canvas, '*');
            assertEquals(8, canvas.screen);
            Phone.press(canvas, Phone.FIRE);
            assertEquals(16, canvas.screen);
            Phone.press(canvas, Phone.FIRE);
        }
        // After the ninth opponent the results state is 128, the budget is 10 and wins is still 1.
        assertEquals(128, canvas.resultsState);
        assertEquals(10, canvas.dudeStats.budget);
        assertEquals(1, canvas.dudeStats.wins);
    }
}
