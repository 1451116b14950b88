/*
 * Edits the bowler's stats from accuracy 3 and checks the editor's limits. Twelve presses push
 * power no higher than 9 and no lower than 0, and at power 0 there are 8 points. Accuracy cannot
 * go below its saved value of 3. After 2 points go on accuracy, nine presses on spin give spin 6
 * and leave 0 points. Leaving with the right soft key throws the edits away, while FIRE keeps
 * them, so one accuracy step leaves 7 points.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsTest {

    @Test
    public void powerIsFreeTheRestCostPointsAndFireKeepsThem() {
        GameCanvas canvas = Phone.toMainMenu();
        Settings stats = canvas.dudeStats;
        stats.accuracy = 3;
        Phone.menu(canvas, 12, 47, 46);
        assertEquals(33, canvas.currentScreen);
        for (int i = 0; i < 12; i++) {
            Phone.press(canvas, Phone.RIGHT);
        }
        assertEquals(9, canvas.editPower);
        for (int i = 0; i < 12; i++) {
            Phone.press(canvas, Phone.LEFT);
        }
        assertEquals(0, canvas.editPower);
        assertEquals(8, canvas.editPoints);

        Phone.press(canvas, Phone.DOWN);
        // Accuracy stays at 3, its saved value, so the editor will not lower it.
        Phone.press(canvas, Phone.LEFT);
        assertEquals(3, canvas.editAccuracy);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.RIGHT);
        assertEquals(5, canvas.editAccuracy);
        Phone.press(canvas, Phone.DOWN);
        for (int i = 0; i < 9; i++) {
            Phone.press(canvas, Phone.RIGHT);
        }
        assertEquals(6, canvas.editSpin);
        assertEquals(0, canvas.editPoints);
        // The right soft key goes back to screen 8 and leaves the saved stats as they were.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(8, canvas.currentScreen);
        assertEquals(3, stats.accuracy);
        assertEquals(8, stats.budget);

        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.RIGHT);
        // FIRE saves: accuracy goes from 3 to 4 and the budget from 8 to 7.
        Phone.press(canvas, Phone.FIRE);
        assertEquals(8, canvas.currentScreen);
        assertEquals(4, stats.accuracy);
        assertEquals(7, stats.budget);
    }
}
