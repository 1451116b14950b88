/*
 * Walks the settings entries under menu 12. It checks that each press of sound, hints and lane
 * cycles that value and relabels its entry, and that the career is reset only after confirmation.
 * The reset test first changes wins, budget and accuracy directly, so both declining and
 * confirming have a visible effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void eachOptionCyclesAndItsLabelFollows() {
        GameCanvas canvas = Phone.toMainMenu();
        Phone.menu(canvas, 12);
        // The entry object is kept, so its label is seen changing in place.
        MenuItem sound = canvas.settingsMenu.findChild(21);
        assertEquals("Sound: off", sound.label);
        Phone.menu(canvas, 21);
        // Sound cycles from off to effects (mask 1), then music (mask 3), then back to off (0).
        assertEquals(1, canvas.soundManager.mask);
        assertEquals("Sound: effects", sound.label);
        Phone.menu(canvas, 21);
        assertEquals(3, canvas.soundManager.mask);
        assertEquals("Sound: music", sound.label);
        Phone.menu(canvas, 21);
        assertEquals(0, canvas.soundManager.mask);

        Phone.menu(canvas, 22);
        assertFalse(canvas.hintsOn);
        assertEquals("Hints: off", canvas.settingsMenu.findChild(22).label);
        Phone.menu(canvas, 22);
        assertTrue(canvas.hintsOn);
        assertEquals("Hints: on", canvas.settingsMenu.findChild(22).label);

        Phone.menu(canvas, 23);
        // Choosing the long lane also sets challengeStats.skill to 32768.
        assertTrue(canvas.longLane);
        assertEquals(32768, canvas.challengeStats.skill);
        assertEquals("Lane: long", canvas.settingsMenu.findChild(23).label);
        Phone.menu(canvas, 23);
        assertFalse(canvas.longLane);
        assertEquals("Lane: short", canvas.settingsMenu.findChild(23).label);
    }

    @Test
    public void resettingTheCareerAsksFirst() {
        GameCanvas canvas = Phone.toMainMenu();
        Settings stats = canvas.dudeStats;
        stats.wins = 4;
        stats.budget = 0;
        stats.accuracy = 6;
        Phone.menu(canvas, 12, 47, 45);
        assertEquals(45, canvas.currentScreen);
        // Right soft declines, leaving wins at 4; left soft confirms, and the stats return to the
        // Settings.reset values.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(8, canvas.currentScreen);
        assertEquals(4, stats.wins);

        Phone.menu(canvas, 47, 45);
        Phone.press(canvas, Phone.LEFT_SOFT);
        assertEquals(8, canvas.currentScreen);
        assertEquals(1, stats.wins);
        assertEquals(8, stats.budget);
        assertEquals(0, stats.accuracy);
        assertEquals(5, stats.power);
    }
}
