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

    final int moveSelection(int direction) {
        if (this.selected == null) {
            return 0;
        }
        if (direction == 1) {
            MenuItem n;
            int j = (n = this.selected.parent).children.indexOf(this.selected);
            --j;
            if (j == -1) {
                j = n.children.size() - 1;
            }
            this.selected = (MenuItem)n.children.elementAt(j);
        }
        if (direction == 0) {
            MenuItem n;
            int j = (n = this.selected.parent).children.indexOf(this.selected);
            ++j;
            if (j == n.children.size()) {
                j = 0;
            }
            this.selected = (MenuItem)n.children.elementAt(j);
        }
        if (direction == 2) {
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

    final void drawMenu(Graphics graphics, boolean selected) {
        int[] array = new int[20];
        int n = this.width >> 1;
        int n2 = 97;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        if (this.owner.lastScreen == 7) {
            n5 = 19;
            n2 = 78;
        }
        int n6 = this.selected.parent.children.indexOf(this.selected) + 2;
        if (n6 == this.selected.parent.children.size() + 1) {
            --n6;
        }
        // scroll so that the selected entry stays within the 10 visible rows
        if (n6 > 10) {
            n4 = n6 - 10;
            int j = 0;
            while (j < n4) {
                n3 += array[j] + 18;
                ++j;
            }
        }
        int n7 = 0;
        final Enumeration<MenuItem> elements = this.selected.parent.children.elements();
        while (elements.hasMoreElements()) {
            final MenuItem menuItem = elements.nextElement();
            int n9 = this.owner.measureText(menuItem.label);
            int n10 = 0;
            if (n9 > 0) {
                int n11 = 0;
                // skip a leading space when looking for the split position
                while (n11 <= 0) {
                    if ((n11 = menuItem.label.indexOf(' ', n10)) >= 0 && n11 <= 0) {
                        n10 = n11 + 1;
                        continue;
                    }
                    n11 = n9;
                }
            }
            int n13 = 0;
            for (int l = n4; l < 10 + n4; ++l) {
                n13 += array[l] + 18;
            }
            graphics.setClip(0, 97 - n5, 240, n13);
            if (menuItem == this.selected) {
                int n14;
                if ((n14 = n9 >> 1) < 10) {
                    n14 = 10;
                }
                graphics.drawImage(this.owner.markerSelect, n - n14 - 3, n2 - n3 + 1, 24);
                graphics.drawImage(this.owner.markerSelect, n + n14 + 3, n2 - n3 + 1, 20);
            }
            if (menuItem.value != -3) {
                if (array[n7] == 0) {
                    this.owner.drawText(graphics, menuItem.label, n, n2 - n3, 17);
                }
                else {
                    this.owner.drawText(graphics, menuItem.label.substring(0, n10), n, n2 - n3, 17);
                    n2 += array[n7];
                    this.owner.drawText(graphics, menuItem.label.substring(n10, menuItem.label.length()), n, n2 - n3, 17);
                }
            }
            n2 += 18;
            ++n7;
        }
        if (selected) {
            if (10 < this.root.childCount) {
                graphics.setClip(0, 0, 240, 320);
                int n15 = 97;
                if (this.owner.lastScreen == 7) {
                    n15 -= 19;
                }
                graphics.setColor(15196826);
                graphics.drawRect(233, n15, 5, 180);
                int n16 = n15;
                int n17 = 1800 / this.root.childCount;
                if (9 < this.selected.index) {
                    if (this.root.childCount - 2 < this.selected.index) {
                        n16 = n15 + 180 - n17;
                    }
                    else {
                        n16 = n15 + 180 * (this.selected.index - 9) / this.root.childCount;
                    }
                }
                graphics.fillRect(233, n16, 5, n17);
            }
        }
    }
}
