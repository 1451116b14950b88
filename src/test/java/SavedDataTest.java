/*
 * Checks that choices persist across a restart when the emulator keeps its record stores in files.
 * It clears target/phone-home and points user.home there. It then changes the language, hints,
 * lane and career stats, exits through the menu, and starts a second MIDlet on the same files to
 * read the values back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SavedDataTest {

    @Test
    public void languageHintsLaneAndCareerSurviveARestart() {
        File home = new File("target/phone-home");
        deleteAll(home);
        // Set before start, so both runs see the same cleared folder.
        System.setProperty("user.home", home.getAbsolutePath());
        GameCanvas canvas = Phone.toMainMenu(Phone.start("--rms", "file").canvas, 1, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 12, 22, 23, 47, 46);
        // Down, right and fire on the screen opened from entry 46 leave accuracy at 1 and budget
        // at 7, as asserted after the restart.
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        Phone.menu(canvas, 24, 25);
        Phone.waitFor("the end", () -> !canvas.midlet.running);

        GameCanvas again = Phone.start("--rms", "file").canvas;
        assertEquals(1, again.language);
        assertEquals(1, again.languageMenu.selected.id);
        assertFalse(again.hintsOn);
        assertTrue(again.longLane);
        assertEquals(1, again.dudeStats.accuracy);
        assertEquals(7, again.dudeStats.budget);
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a missing path or a plain file, so recursion stops there and
        // delete handles both.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
