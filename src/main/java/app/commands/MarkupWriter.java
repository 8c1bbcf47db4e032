/*
 * Collects written characters into a StringBuffer. flush and close do nothing, so getBuffer still
 * returns the live text after closing.
 */
package app.commands;

import java.io.Writer;

public class MarkupWriter extends Writer {
    private StringBuffer buffer = new StringBuffer();

    public void write(char[] chars, int offset, int length) {
        buffer.append(chars, offset, length);
    }

    public void flush() {
    }

    public void close() {
    }

    public StringBuffer getBuffer() {
        return buffer;
    }
}
