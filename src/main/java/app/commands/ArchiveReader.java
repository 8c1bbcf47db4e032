/*
 * Loads a whole ZIP file into memory, finds the end-of-central-directory record, then walks the
 * central directory once in the constructor to collect the bytes of each entry the filter accepts.
 * Entry names keep their directory order in a vector, and a table maps each name to its bytes.
 * After construction, entries and openEntry only read these two structures.
 */
package app.commands;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Reads a ZIP archive through its central directory; only stored entries have their bytes */
public class ArchiveReader {
    private Vector names = new Vector();
    private Hashtable contents = new Hashtable();

    public ArchiveReader(LocalFile file, ArchiveFilter filter) throws IOException {
        byte[] zip = UrlResource.read(file.openInputStream());

        // 22 is the size of the end record without a comment, and the scan walks back from there
        // so that a trailing archive comment is passed over. A file shorter than 22 bytes fails at
        // once.
        int end = zip.length - 22;
        while (end >= 0 && readInt(zip, end, 4) != 0x06054b50) {
            end--;
        }
        if (end < 0) {
            throw new IOException("Not an archive");
        }
        int offset = readInt(zip, end + 16, 4);
        for (int i = readInt(zip, end + 10, 2); i > 0; i--) {
            int nameLength = readInt(zip, offset + 28, 2);
            String name = new String(zip, offset + 46, nameLength, "UTF-8");
            if (filter.accept(name)) {
                int local = readInt(zip, offset + 42, 4);
                int start = local + 30 + readInt(zip, local + 26, 2) + readInt(zip, local + 28, 2);
                // Method field 0 means stored. Any compressed entry gets an empty array, so
                // openEntry yields no bytes for it.
                byte[] data = new byte[readInt(zip, offset + 10, 2) == 0 ? readInt(zip, offset + 20, 4) : 0];
                System.arraycopy(zip, start, data, 0, data.length);
                names.addElement(name);
                // A repeated name appears twice in the enumeration, but the table keeps only the
                // later bytes.
                contents.put(name, data);
            }
            offset += 46 + nameLength + readInt(zip, offset + 30, 2) + readInt(zip, offset + 32, 2);
        }
    }

    /**
     * Reads little-endian: the bytes 50 4B 05 06 give 0x06054b50. A 4-byte value with its top bit
     * set comes out negative.
     */
    private static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public Enumeration entries() {
        return names.elements();
    }

    public InputStream openEntry(String name) {
        byte[] data = (byte[]) contents.get(name);
        // A name that is not in the table gives an empty stream rather than null.
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }
}
