/*
 * Starts the game and checks each start-up step: English is the default language, and the language
 * screen, the sound question and the main menu each paint visible text. Answering the sound
 * question with the left soft key sets mask to 3. FIRE skips the first logo, and the second logo
 * gives way to the main menu without a key press. Last, it reads the English strings from /lng/en
 * and checks that the first five options items carry the strings for ids 201, 253, 204, 205 and
 * 206, in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void languageSoundQuestionLogosThenTheMainMenu() throws IOException {
        GameCanvas canvas = Phone.start().canvas;
        assertEquals("English", canvas.languageMenu.selected.label);
        assertPainted(canvas);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the sound question", () -> canvas.currentScreen == 43);
        assertPainted(canvas);
        Phone.press(canvas, Phone.LEFT_SOFT);
        Phone.waitFor("the first logo", () -> canvas.currentScreen == 4);
        assertEquals(3, canvas.soundManager.mask);
        Phone.press(canvas, Phone.FIRE);
        Phone.waitFor("the second logo", () -> canvas.currentScreen == 5);
        Phone.waitFor("the main menu", () -> canvas.currentScreen == 8);
        assertPainted(canvas);

        Hashtable english = new Hashtable();
        DataInputStream in = new DataInputStream(StartTest.class.getResourceAsStream("/lng/en"));
        // The file holds an entry count and one int that is skipped, then count pairs of an int id
        // and a UTF string.
        int count = in.readInt();
        in.readInt();
        for (int i = 0; i < count; i++) {
            english.put(Integer.valueOf(in.readInt()), in.readUTF());
        }
        int[] ids = {201, 253, 204, 205, 206};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(english.get(Integer.valueOf(ids[i])),
                    ((MenuItem) canvas.optionsMenu.root.children.elementAt(i)).label);
        }
    }

    /** Paints the screen shown into an image, and finds the text and art in it. */
    private static void assertPainted(GameCanvas canvas) {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        // The pixels come back as ARGB ints, one row of 240 after another.
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int lit = 0;
        for (int pixel : pixels) {
            // Only the low byte, the blue channel, is tested: a pixel counts as lit above 0xc0, so
            // 0xffc1 counts and 0xffc0 does not.
            lit += (pixel & 0xff) > 0xc0 ? 1 : 0;
        }
        // At least 101 lit pixels are needed.
        assertTrue("screen " + canvas.currentScreen + " shows text", lit > 100);
    }
}
