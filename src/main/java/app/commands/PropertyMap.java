/*
 * Keeps name=value lines in insertion order and serializes them with a newline after each;
 * duplicate names, and any '=' or newline inside a value, pass through unchanged.
 */
package app.commands;

import java.util.Vector;

public class PropertyMap {
    private Vector entries = new Vector();

    public void put(String name, String value) {
        entries.addElement(name + "=" + value);
    }

    public String serialize() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            out.append(entries.elementAt(i)).append('\n');
        }
        return out.toString();
    }
}
