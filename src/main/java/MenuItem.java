/*
 * Node of a menu tree. Each item keeps its parent, an ordered Vector of children, and a 1-based
 * index taken from the parent's running childCount when it is added.
 */
import java.util.Vector;

public final class MenuItem {
    int value;
    int id;
    int index;
    int childCount;
    MenuItem parent;
    String label;
    Vector children;

    public MenuItem() {
        this.children = new Vector(1, 1);
        this.childCount = 0;
        this.index = 0;
    }

    public final void addChild(int id, int value, String label) {
        ++this.childCount;
        MenuItem child = new MenuItem();
        child.id = id;
        child.value = value;
        child.label = label;
        child.index = this.childCount;
        child.parent = this;
        this.children.addElement(child);
    }

    /**
     * Searches from the last child to the first, so with duplicate ids the most recently added
     * match wins; returns null when no child matches.
     */
    final MenuItem findChild(int id) {
        int n = this.children.size();
        MenuItem item;
        do {
            if (--n < 0) {
                return null;
            }
        }
        while ((item = (MenuItem)this.children.elementAt(n)).id != id);
        return item;
    }
}
