/*
 * Pairs a display text with a value; ComboBox reads both fields directly within the package.
 */
package app.commands;

public class ComboItem {
    String text;
    Object value;

    public ComboItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }
}
