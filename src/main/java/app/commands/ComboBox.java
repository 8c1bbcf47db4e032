/*
 * Holds a list of ComboItems and one selected index. It copies the selected item's text into the
 * widget's text and returns that item's value.
 */
package app.commands;

import java.util.Vector;

public class ComboBox extends Widget {
    private Vector items = new Vector();
    private int selected = -1;

    public void clear() {
        items.removeAllElements();
        // Reset after removal so that the text and value no longer refer to a removed item.
        setSelectedIndex(-1);
    }

    public void addItem(ComboItem item) {
        items.addElement(item);
    }

    public void setSelectedIndex(int index) {
        // An index at or beyond the item count becomes -1; with 3 items, index 3 clears the
        // selection.
        selected = index < items.size() ? index : -1;
        text = selected < 0 ? null : ((ComboItem) items.elementAt(selected)).text;
    }

    public Object getValue() {
        return selected < 0 ? null : ((ComboItem) items.elementAt(selected)).value;
    }
}
