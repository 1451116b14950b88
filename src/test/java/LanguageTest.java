/*
 * Picks Czech (language 7) at start-up and checks the selected menu label, the language code
 * string 258 and two localised texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void choosingCzechShowsItsLabelsAndTexts() {
        GameCanvas canvas = Phone.toMainMenu(Phone.start().canvas, 7, Phone.RIGHT_SOFT);
        assertEquals(7, canvas.language);
        assertEquals("Hrát", canvas.optionsMenu.selected.label);
        assertEquals("cz", canvas.getString(258));
        assertTrue(canvas.getString(5).startsWith("Vítej na dráze!"));
        assertTrue(canvas.getString(101).startsWith("Jsem Rex."));
    }
}
