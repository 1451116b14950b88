/*
 * Draws and navigates a menu tree: selected is the current item, and the rows shown are always the
 * children of its parent. moveSelection wraps through those siblings or moves into and out of
 * submenus, returning the activated item's value as an action code. drawMenu lays the siblings out
 * in 18-pixel rows from y 97 (78 on owner screen 7), scrolls to keep the selection within ten
 * rows, flanks it with two markers and can add a scroll bar.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class MenuRenderer {
    int width = 0;
    GameCanvas owner;
    MenuItem selected;
    MenuItem root = new MenuItem();

    public MenuRenderer(GameCanvas owner) {
        this.owner = owner;
        this.width = 240;
    }

    /**
     * Direction 1 steps to the previous sibling and 0 to the next, both wrapping, so previous from
     * the first of three items lands on the third; 2 activates the selection. A null selection or
     * any other direction returns 0.
     */
    final int moveSelection(int direction) {
        if (this.selected == null) {
            return 0;
        }
        if (direction == 1) {
            MenuItem parent;
            int index = (parent = this.selected.parent).children.indexOf(this.selected);
            --index;
            if (index == -1) {
                index = parent.children.size() - 1;
            }
            this.selected = (MenuItem)parent.children.elementAt(index);
        }
        if (direction == 0) {
            MenuItem parent;
            int index = (parent = this.selected.parent).children.indexOf(this.selected);
            ++index;
            if (index == parent.children.size()) {
                index = 0;
            }
            this.selected = (MenuItem)parent.children.elementAt(index);
        }
        if (direction == 2) {
            // Reserved values: -1 climbs to the parent, 1 enters the first child and -2 does
            // nothing; any other value is handed back to the caller as the action.
            if (this.selected.value == -1) {
                this.selected = this.selected.parent;
                return 0;
            }
            else if (this.selected.value == 1) {
                this.selected = (MenuItem)this.selected.children.elementAt(0);
                return 0;
            }
            else if (this.selected.value == -2) return 0;
            return this.selected.value;
        }
        return 0;
    }

    final void drawMenu(Graphics g, boolean scrollBar) {
        int[] extraHeight = new int[20];
        int centerX = this.width >> 1;
        int y = 97;
        int scroll = 0;
        int firstRow = 0;
        int raise = 0;
        if (this.owner.currentScreen == 7) {
            raise = 19;
            y = 78;
        }
        // The selection's 0-based position plus 2, capped at the sibling count: with 5 siblings,
        // the last one gives 6, which is reduced to 5.
        int row = this.selected.parent.children.indexOf(this.selected) + 2;
        if (row == this.selected.parent.children.size() + 1) {
            --row;
        }
        // scroll so that the selected entry stays within the 10 visible rows
        if (row > 10) {
            // For example, row 13 gives firstRow 3 and, with no extra height, scroll 54, which
            // shifts every row up three places.
            firstRow = row - 10;
            int n = 0;
            while (n < firstRow) {
                scroll += extraHeight[n] + 18;
                ++n;
            }
        }
        int index = 0;
        Enumeration items = this.selected.parent.children.elements();
        while (items.hasMoreElements()) {
            MenuItem item = (MenuItem)items.nextElement();
            int labelWidth = this.owner.measureText(item.label);
            int splitAt = 0;
            if (labelWidth > 0) {
                int space = 0;
                // skip a leading space when looking for the split position
                while (space <= 0) {
                    if ((space = item.label.indexOf(' ', splitAt)) >= 0 && space <= 0) {
                        splitAt = space + 1;
                        continue;
                    }
                    space = labelWidth;
                }
            }
            int visibleHeight = 0;
            // Height of the ten-row window starting at firstRow, 180 pixels without extra height;
            // rows outside it are clipped away.
            for (int n = firstRow; n < 10 + firstRow; ++n) {
                visibleHeight += extraHeight[n] + 18;
            }
            g.setClip(0, 97 - raise, 240, visibleHeight);
            if (item == this.selected) {
                int halfWidth;
                if ((halfWidth = labelWidth >> 1) < 10) {
                    halfWidth = 10;
                }
                g.drawImage(this.owner.markerSelect, centerX - halfWidth - 3, y - scroll + 1, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(this.owner.markerSelect, centerX + halfWidth + 3, y - scroll + 1, Graphics.LEFT | Graphics.TOP);
            }
            // Items with value -3 keep their row but draw no label.
            if (item.value != -3) {
                if (extraHeight[index] == 0) {
                    this.owner.drawText(g, item.label, centerX, y - scroll, Graphics.HCENTER | Graphics.TOP);
                }
                else {
                    this.owner.drawText(g, item.label.substring(0, splitAt), centerX, y - scroll, Graphics.HCENTER | Graphics.TOP);
                    y += extraHeight[index];
                    this.owner.drawText(g, item.label.substring(splitAt, item.label.length()), centerX, y - scroll, Graphics.HCENTER | Graphics.TOP);
                }
            }
            y += 18;
            ++index;
        }
        if (scrollBar) {
            // The bar depends on root's child count, not on the siblings being shown.
            if (10 < this.root.childCount) {
                g.setClip(0, 0, 240, 320);
                int barTop = 97;
                if (this.owner.currentScreen == 7) {
                    barTop -= 19;
                }
                g.setColor(15196826);
                g.drawRect(233, barTop, 5, 180);
                int thumbY = barTop;
                // The thumb covers 10 of childCount rows on the 180-pixel track; for example, 15
                // items give 120 pixels.
                int thumbHeight = 1800 / this.root.childCount;
                // selected.index is 1-based. Up to 9 the thumb stays at the top; from childCount-1
                // on it sits at the bottom; in between it sits at 180*(index-9)/childCount, so
                // index 12 of 15 gives 36.
                if (9 < this.selected.index) {
                    if (this.root.childCount - 2 < this.selected.index) {
                        thumbY = barTop + 180 - thumbHeight;
                    }
                    else {
                        thumbY = barTop + 180 * (this.selected.index - 9) / this.root.childCount;
                    }
                }
                g.fillRect(233, thumbY, 5, thumbHeight);
            }
        }
    }
}
