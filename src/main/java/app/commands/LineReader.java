/*
 * Reads text and splits it into lines ending in \n, \r or \r\n. After a lone \r, the next
 * character is held in pending. Both readLine and read hand that character out first, so none is
 * lost when the two are mixed.
 */
package app.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class LineReader extends Reader {
    private Reader reader;
    private int pending = -1;

    public LineReader(InputStream in, String encoding) throws UnsupportedEncodingException {
        reader = new InputStreamReader(in, encoding);
    }

    public LineReader(InputStream in) throws UnsupportedEncodingException {
        this(in, "UTF-8");
    }

    public int read(char[] chars, int offset, int length) throws IOException {
        // Returns just the held character, even when more were requested.
        if (pending >= 0 && length > 0) {
            chars[offset] = (char) pending;
            pending = -1;
            return 1;
        }
        return reader.read(chars, offset, length);
    }

    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        int c = pending >= 0 ? pending : reader.read();
        pending = -1;
        // Returns null only at end of input before any character is read; a final line without a
        // terminator is still returned.
        if (c < 0) {
            return null;
        }
        while (c >= 0 && c != '\n' && c != '\r') {
            line.append((char) c);
            c = reader.read();
        }
        if (c == '\r') {
            c = reader.read();
            // Example: "a\r\rb" yields "a", then "", then "b".
            if (c != '\n') {
                pending = c;
            }
        }
        return line.toString();
    }

    public void close() throws IOException {
        reader.close();
    }
}
