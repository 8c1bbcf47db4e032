/*
 * Opens a URL as a stream, from the classpath for paths starting with "/" and through Connector
 * otherwise, and can read it fully into a byte array.
 */
package app.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/** A "/..." resource of the app's JAR, or any other URL through Connector */
public class UrlResource {
    private String url;

    public UrlResource(String url) {
        this.url = url;
    }

    public InputStream openInputStream() {
        try {
            if (url.startsWith("/")) {
                // getResourceAsStream returns null when the resource is absent.
                return getClass().getResourceAsStream(url);
            }
            return Connector.openInputStream(url);
        } catch (Exception ex) {
            Logger.log("UrlResource", url, ex);
            return null;
        }
    }

    public byte[] getData() throws IOException {
        InputStream in = openInputStream();
        // null when the stream could not be opened, as opposed to an empty array for empty
        // content.
        return in == null ? null : read(in);
    }

    /** reads the stream to its end, and closes it */
    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            // Stops when read returns -1 at end of stream; 0 also ends the loop.
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}
