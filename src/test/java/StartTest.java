import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAtTheLanguageMenu() {
        GameMIDlet midlet = Phone.start();
        assertEquals("English", midlet.canvas.languageMenu.selected.label);
        assertEquals(10, midlet.canvas.languageMenu.root.childCount);
    }
}
