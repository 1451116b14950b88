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
            assertEquals(topic, canvas.lastScreen);
            if (topic == 14) {
                Phone.hold(canvas, Phone.DOWN, 400);
                assertTrue(canvas.scrollY < 0);
                int scrolled = canvas.scrollY;
                Phone.hold(canvas, Phone.UP, 100);
                assertTrue(canvas.scrollY > scrolled);
            }
            Phone.press(canvas, topic % 2 == 0 ? Phone.FIRE : Phone.RIGHT_SOFT);
            assertEquals(8, canvas.lastScreen);
        }
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 19);
        assertEquals(19, canvas.lastScreen);
        String about = canvas.getString(4);
        assertTrue(about, about.startsWith("Lebowski Bowling^Version 1.0.0^"));
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(8, canvas.lastScreen);
        assertNotEquals(canvas.getString(0), canvas.getString(1));
    }
}
