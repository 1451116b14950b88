/*
 * Checks parts of the game against one shared canvas opened once at the main menu. Scoring is
 * tested on fresh computer boards, where each throw is forced by setting the hit flags and
 * pressing left soft. The other tests cover the record store wrapper, menu wrap-around and going
 * back, text wrapping within a clip, sprite frame tables, tile drawing and bitmap font anchors.
 * Drawing tests paint on off-screen 240 by 320 images and use inkBox to find where anything
 * non-black landed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    /**
     * Only menuWrapsAroundAndGoesBack sends keys, and it expects the main menu to still have entry
     * 10 selected.
     */
    static GameCanvas canvas;

    @BeforeClass
    public static void startAtTheMainMenu() {
        canvas = Phone.toMainMenu();
    }

    /** A board bowled by the opponent, whose skipped throws (F1) leave standing just the pins named. */
    private static GameBoard opponentBoard() {
        // The player board gets Dude stats equal to the Settings.reset values except for wins of
        // -5.
        canvas.boards[0].setBowler(new Settings("Dude", 5, 0, 0, 0, 0, 0, 0, 0, 0, 8, 10000, 0, -5, 0, false));
        GameBoard board = new GameBoard(canvas);
        // The new board is marked as computer, given the npc stats and reset before use.
        board.computer = true;
        board.setBowler(canvas.npcStats);
        board.reset();
        return board;
    }

    private static void roll(GameBoard board, int... standing) {
        // hit holds the pins down after the throw, so each call sets the frame's whole state: no
        // arguments means all ten down, and a listed pin stays standing.
        for (int pin = 0; pin < 10; pin++) {
            board.hit[pin] = true;
        }
        for (int pin : standing) {
            board.hit[pin] = false;
        }
        // Left soft scores the throw from hit, and nextTurn is skipped once bonusDone marks the
        // game over.
        board.keyPressed(Phone.LEFT_SOFT);
        if (!board.bonusDone) {
            board.nextTurn();
        }
    }

    private static int total(GameBoard board) {
        // Cleared first so the result is only what finishRound computes.
        board.roundTotal = 0;
        board.finishRound();
        return board.roundTotal;
    }

    @Test
    public void scoring() {
        GameBoard perfect = opponentBoard();
        // Twelve strikes are ten frames plus two fill balls, 30 per frame for 300.
        for (int ball = 0; ball < 12; ball++) {
            roll(perfect);
        }
        assertTrue(perfect.bonusDone);
        assertEquals(300, total(perfect));
        assertEquals(12, perfect.strikeCount);

        GameBoard spare = opponentBoard();
        // 7 down, then the last 3 make a spare worth 10 + 4. The next frame has 4 down, then 6
        // down in all, so 2 more, for 6, and 14 + 6 = 20. frame counts nextTurn calls, so four
        // rolls give 4.
        roll(spare, 1, 2, 3);
        roll(spare);
        assertEquals(1, spare.spareCount);
        roll(spare, 0, 1, 2, 3, 4, 5);
        roll(spare, 0, 1, 2, 3);
        assertEquals(4, spare.frame);
        assertEquals(20, total(spare));

        GameBoard split = opponentBoard();
        // Pins 3, 5, 6 and 9 left standing count as a split with message 4; the second ball knocks
        // down none more, so the total stays 6.
        roll(split, 3, 5, 6, 9);
        assertEquals(1, split.splitCount);
        assertEquals(4, split.messageId);
        roll(split, 3, 5, 6, 9);
        assertEquals(6, total(split));

        GameBoard tenth = opponentBoard();
        // Nine frames of gutter balls, then a tenth-frame spare (6 + 4) that keeps the game open
        // for one fill ball of 5: 10 + 5 = 15.
        for (int ball = 0; ball < 18; ball++) {
            roll(tenth, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        }
        roll(tenth, 0, 1, 2, 3);
        assertFalse(tenth.bonusDone);
        roll(tenth);
        assertFalse(tenth.bonusDone);
        roll(tenth, 0, 1, 2, 3, 4);
        assertTrue(tenth.bonusDone);
        assertEquals(15, total(tenth));

        GameBoard open = opponentBoard();
        // Only pin 9 falls on each first ball and nothing more on the second, so ten frames of 1
        // make 10. The last roll ends the game without nextTurn, leaving frame at 19.
        for (int ball = 0; ball < 19; ball++) {
            roll(open, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        }
        roll(open, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertTrue(open.bonusDone);
        assertEquals(19, open.frame);
        assertEquals(10, total(open));
    }

    @Test
    public void saveDataRoundTripAndFullBuffer() {
        SaveData save = new SaveData("RulesTest");
        // A new store opens for writing with 0, and the same name opened for reading gives 1.
        assertEquals(0, save.openForWrite());
        save.writeByte((byte) -7);
        save.writeBoolean(true);
        save.writeInt(-123456789);
        // Strings are written at a fixed length: Dude is padded with spaces to 6 and Walter is cut
        // to 3.
        save.writeString("Dude", 6);
        save.writeString("Walter", 3);
        assertTrue(save.commit());
        SaveData load = new SaveData("RulesTest");
        assertEquals(1, load.openForRead());
        assertEquals(-7, load.readByte());
        assertTrue(load.readBoolean());
        assertEquals(-123456789, load.readInt());
        assertEquals("Dude  ", load.readString(6));
        assertEquals("Wal", load.readString(3));

        save.openForWrite();
        // The 460 bytes and the writes after them overrun the buffer: position stops at 450, so
        // only the first 450 ones are stored.
        for (int i = 0; i < 460; i++) {
            save.writeByte((byte) 1);
        }
        save.writeInt(5);
        save.writeString("more", 4);
        save.writeBoolean(false);
        assertEquals(450, save.position);
        assertTrue(save.commit());
        load.openForRead();
        for (int i = 0; i < 450; i++) {
            assertTrue(load.readBoolean());
        }
        // Reads past the stored data give false, 0, 0 and an empty string instead of failing.
        assertFalse(load.readBoolean());
        assertEquals(0, load.readByte());
        assertEquals(0, load.readInt());
        assertEquals("", load.readString(4));
    }

    @Test
    public void menuWrapsAroundAndGoesBack() {
        MenuRenderer menu = canvas.optionsMenu;
        // From the first entry (10), up wraps to the last (24) and down wraps back.
        assertEquals(10, menu.selected.id);
        Phone.press(canvas, Phone.UP);
        assertEquals(24, menu.selected.id);
        Phone.press(canvas, Phone.DOWN);
        assertEquals(10, menu.selected.id);
        // Fire on 10 opens its list at 27, up wraps to 44, and right soft goes back with 10 still
        // selected.
        Phone.press(canvas, Phone.FIRE);
        assertEquals(27, menu.selected.id);
        Phone.press(canvas, Phone.UP);
        assertEquals(44, menu.selected.id);
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(10, menu.selected.id);
        // Right soft on the main menu selects 25, the entry PauseAndExitTest selects after 24 to
        // quit; down then fire on the entry after it returns to 24.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(25, menu.selected.id);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(24, menu.selected.id);
        assertEquals(0, menu.moveSelection(3));
    }

    @Test
    public void textLaysOutOverSeveralLinesWithinTheWidth() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Clip at x 12, 120 wide, so lines must fit 120 − 13 = 107 pixels.
        g.setClip(12, 264, 120, 32);
        String text = "The gauge shows your pull-back, press fire to stop_it.^Next one";
        canvas.drawWrappedText(g, text, 0, 17, false, true);
        // textLines[0] is the line count, and line n's start and end offsets sit at 3n + 1 and 3n
        // + 2.
        int lines = canvas.textLines[0];
        assertTrue(lines >= 4);
        StringBuffer joined = new StringBuffer();
        for (int line = 0; line < lines; line++) {
            String part = text.substring(canvas.textLines[line * 3 + 1], canvas.textLines[line * 3 + 2]);
            // A trailing hyphen left by the break inside pull-back is dropped before the width
            // check.
            String measured = part.endsWith("-") ? part.substring(0, part.length() - 1) : part;
            assertTrue(part, canvas.measureText(measured) <= 120 - 13);
            joined.append(part).append('|');
        }
        // The caret forces a break, the underscore keeps stop_it whole, and the hyphen lets pull-
        // end a line.
        assertTrue(joined.toString(), joined.toString().endsWith("|to stop_it.|Next one|"));
        assertTrue(joined.toString(), joined.toString().contains("pull-|back"));
        // The caller's clip must be unchanged afterwards.
        assertEquals(12, g.getClipX());
        assertEquals(32, g.getClipHeight());
    }

    @Test
    public void frameSheetReadsItsTableAndClipsToTheScreen() throws Exception {
        // The table /sp/bf over image /sp/b gives 11 frames.
        FrameSheet ball = new FrameSheet(Image.createImage("/sp/b"), "/sp/bf", false);
        assertEquals(11, ball.frameCount);
        assertEquals(36, ball.frameWidth(0));
        assertEquals(6, ball.frameHeight(10));
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Indices outside 0..10, and a frame placed at x 260 wholly off the 240-pixel screen, draw
        // nothing and return false.
        assertFalse(ball.drawFrame(g, 11, 120, 160));
        assertFalse(ball.drawFrame(g, -1, 120, 160));
        assertFalse(ball.drawFrame(g, 0, 260, 160));
        // At x 230, frame 0 (36 wide) starts at 230 − 18 = 212 and is cut to 240 − 212 = 28
        // pixels.
        assertTrue(ball.drawFrame(g, 0, 230, 160));
        assertEquals(212, ball.drawX);
        assertEquals(28, ball.drawWidth);
        assertTrue(ball.drawFrame(g, 10, 120, 160));
        assertEquals(117, ball.drawX);
        assertEquals(172, ball.drawY);

        FrameSheet dense = new FrameSheet(Image.createImage("/sp/b"), "/sp/dense", true);
        // With the flag true, the dense table holds one frame; at x 235 it is cut to the last 5
        // columns of the screen, 10 high.
        assertEquals(1, dense.frameCount);
        assertTrue(dense.drawFrame(g, 0, 235, 160));
        assertEquals(5, dense.drawWidth);
        assertEquals(10, dense.drawHeight);
    }

    @Test
    public void tileSheetDrawsOnlyInsideTheCallersClip() {
        Image sheet = Image.createImage(40, 20);
        Graphics sheetGraphics = sheet.getGraphics();
        sheetGraphics.setColor(0xffffff);
        sheetGraphics.fillRect(0, 0, 40, 20);
        // A white 40 by 20 sheet drawn on a black target, so any pixel it leaves shows in inkBox.
        TileSheet tiles = new TileSheet(sheet, 2, 1);
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setClip(100, 100, 10, 10);
        // Drawn at (95, 95) over a 10 by 10 clip at (100, 100): ink must stay within 100..109 both
        // ways, and the clip must stay as set.
        tiles.drawTile(g, 95, 95, 1, 20);
        int[] box = inkBox(image);
        assertEquals(100, box[0]);
        assertEquals(100, box[1]);
        assertEquals(109, box[2]);
        assertEquals(109, box[3]);
        assertEquals(100, g.getClipX());
        assertEquals(10, g.getClipWidth());
    }

    @Test
    public void bitmapFontHonoursTheAnchorsAndKeepsTheClip() {
        BitmapFont font = canvas.bigFont;
        int width = font.measure("Dude", 0);
        // A second argument of 1 widens Dude by 3, and the space in "a a" adds 4.
        assertEquals(width + 3, font.measure("Dude", 1));
        assertEquals(font.measure("a", 0) * 2 + 4, font.measure("a a", 0));
        assertEquals(0, font.measure("", 2));
        int height = font.height;
        // Each row is a MIDP anchor with the expected left and top edges: 20 top-left, 0 treated
        // as top-left, 17 top-centre, 24 top-right, 6, 3 and 10 the vertical-centre forms, and 33
        // bottom-centre.
        int[][] anchors = {{20, 100, 100}, {0, 100, 100}, {17, 100 - width / 2, 100}, {24, 100 - width, 100},
            {6, 100, 100 - height / 2}, {3, 100 - width / 2, 100 - height / 2}, {10, 100 - width, 100 - height / 2},
            {33, 100 - width / 2, 100 - height}};
        for (int[] anchor : anchors) {
            Image image = Image.createImage(240, 320);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setClip(10, 20, 200, 200);
            font.draw(g, "Dude", 100, 100, anchor[0], 0, (byte) 0);
            assertEquals(10, g.getClipX());
            assertEquals(200, g.getClipHeight());
            int[] box = inkBox(image);
            // The first ink may start up to 2 pixels right of the expected edge and must end
            // within the width, and vertically it must lie inside the font height.
            assertTrue("anchor " + anchor[0], box[0] >= anchor[1] && box[0] <= anchor[1] + 2);
            assertTrue("anchor " + anchor[0], box[2] <= anchor[1] + width);
            assertTrue("anchor " + anchor[0], box[1] >= anchor[2] && box[3] <= anchor[2] + height);
        }
    }

    /**
     * Returns min x, min y, max x and max y of the pixels whose RGB is not black, ignoring alpha;
     * with no ink it stays {240, 320, -1, -1}.
     */
    private static int[] inkBox(Image image) {
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int[] box = {240, 320, -1, -1};
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                box[0] = Math.min(box[0], i % 240);
                box[1] = Math.min(box[1], i / 240);
                box[2] = Math.max(box[2], i % 240);
                box[3] = Math.max(box[3], i / 240);
            }
        }
        return box;
    }
}
