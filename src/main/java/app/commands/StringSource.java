/*
 * Input stream over a string's UTF-8 bytes; the constructor throws UnsupportedEncodingException if
 * that encoding is unavailable.
 */
package app.commands;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class StringSource extends ByteArrayInputStream {
    public StringSource(String text) throws UnsupportedEncodingException {
        super(text.getBytes("UTF-8"));
    }
}
