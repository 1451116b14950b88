import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void languageSoundQuestionLogosThenTheMainMenu() {
        GameCanvas canvas = Phone.start().canvas;
        assertEquals("English", canvas.languageMenu.selected.label);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the sound question", () -> canvas.lastScreen == 43);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the first logo", () -> canvas.lastScreen == 4);
        assertEquals(3, canvas.soundManager.mask);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the second logo", () -> canvas.lastScreen == 5);
        Phone.waitFor("the main menu", () -> canvas.lastScreen == 8);
        assertEquals("Play", canvas.optionsMenu.selected.label);
    }
}
