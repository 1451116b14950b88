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
        Phone.type(canvas, "643810");
        assertTrue(canvas.cheatEnabled);
        Phone.menu(canvas, 10, 29);
        assertEquals(33, canvas.lastScreen);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the match", () -> canvas.lastScreen == 9 && canvas.subState == 32);
        GameBoard player = canvas.frames[0];
        GameBoard cpu = canvas.frames[1];
        assertTrue(cpu.over);
        assertEquals(1, cpu.host.sprite);
        Phone.waitFor("the opponent", () -> player.state == 7);
        assertNotEquals("", player.message);

        Phone.bowl(canvas, "the opponent's turn", () -> canvas.activeBowler == 1);
        Phone.waitFor("the opponent's approach", () -> cpu.state == 8);
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(20, cpu.state);
        Phone.bowl(canvas, "the score comparison", () -> canvas.lastScreen == 41);
        assertTrue(canvas.dudeStats.skill <= canvas.lowerBound);

        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor("the bar", () -> canvas.lastScreen == 40);
        int skill = canvas.dudeStats.skill;
        while (canvas.lastScreen != 9) {
            if (canvas.lastScreen == 40 && canvas.phase == 1 && !canvas.rollPending) {
                Phone.hold(canvas, Phone.RIGHT, 200);
            } else {
                Phone.press(canvas, Phone.FIRE);
            }
        }
        assertTrue(canvas.dudeStats.skill > skill);
        assertFalse(canvas.autoPlay);

        for (int opponent = 1; opponent <= 9; opponent++) {
            int current = opponent;
            Phone.waitFor("match " + opponent, () -> canvas.lastScreen == 9 && canvas.screen == 2
                    && canvas.frames[1].host.sprite == current);
            assertNotNull(canvas.scoreDigits[opponent]);
            Phone.press(canvas, '*');
            assertEquals(8, canvas.screen);
            Phone.press(canvas, Phone.FIRE);
            assertEquals(16, canvas.screen);
            Phone.press(canvas, Phone.FIRE);
        }
        assertEquals(128, canvas.frameState);
        assertEquals(10, canvas.dudeStats.budget);
        assertEquals(1, canvas.dudeStats.wins);
    }
}
