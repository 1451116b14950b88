/*
 * Visits the five help pages under menu entry 13, each opened as the screen with the same id, and
 * checks that page 14 scrolls both ways. Even pages are left with fire and odd ones with right
 * soft, so both ways back to the menu are used. Right soft then leaves the help list for the about
 * page, whose text must start with the game's name and version.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpPagesScrollAndGoBackAndAboutIsFilledIn() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 13);
        for (int topic = 14; topic <= 18; topic++) {
            Phone.menu(canvas, topic);
            int page = topic;
            Phone.waitFor("help page " + topic, () -> canvas.currentScreen == page);
            if (topic == 14) {
                Phone.hold(canvas, Phone.DOWN, 400);
                assertTrue(canvas.scrollY < 0);
                int scrolled = canvas.scrollY;
                Phone.hold(canvas, Phone.UP, 100);
                assertTrue(canvas.scrollY > scrolled);
            }
            Phone.press(canvas, topic % 2 == 0 ? Phone.FIRE : Phone.RIGHT_SOFT);
            Phone.waitFor("the menu", () -> canvas.currentScreen == 8);
        }
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 19);
        Phone.waitFor("the about page", () -> canvas.currentScreen == 19);
        String about = canvas.getString(4);
        assertTrue(about, about.startsWith("Lebowski Bowling^Version 1.0.0^"));
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", () -> canvas.currentScreen == 8);
        assertNotEquals(canvas.getString(0), canvas.getString(1));
    }
}
