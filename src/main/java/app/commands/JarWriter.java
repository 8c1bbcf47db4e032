/*
 * Streams each entry's local header and bytes to the output at once, while the matching central
 * directory record is built in memory with that entry's offset. finish must be called once after
 * the last writeEntry. It appends the directory and then the end record, whose counts and offsets
 * come from the running count and offset fields.
 */
package app.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a ZIP archive of stored entries: local headers, then the central directory */
public class JarWriter {
    private static int[] crcTable;

    private OutputStream out;
    private ByteArrayOutputStream directory = new ByteArrayOutputStream();
    private int count = 0;
    private int offset = 0;

    public JarWriter(OutputStream out) {
        this.out = out;
    }

    public void writeEntry(String name, byte[] data) throws IOException {
        byte[] nameBytes = name.getBytes("UTF-8");
        int crc = crc32(data);
        writeHeader(out, 0x04034b50, nameBytes, crc, data.length, -1);
        out.write(data);
        writeHeader(directory, 0x02014b50, nameBytes, crc, data.length, offset);
        // A local header is 30 bytes plus the name. For example, a 5-byte name with 10 data bytes
        // puts the next header 45 bytes later.
        offset += 30 + nameBytes.length + data.length;
        count++;
    }

    public void finish() throws IOException {
        byte[] central = directory.toByteArray();
        out.write(central);
        writeInt(out, 0x06054b50, 4);
        writeInt(out, 0, 4);
        writeInt(out, count, 2);
        writeInt(out, count, 2);
        writeInt(out, central.length, 4);
        writeInt(out, offset, 4);
        writeInt(out, 0, 2);
        out.flush();
    }

    private static void writeHeader(OutputStream o, int signature, byte[] name, int crc, int size, int localOffset)
            throws IOException {
        // A non-negative offset selects the central form. That form adds a version-made-by field
        // at the start and, after the extra length, the comment, disk, attribute and local offset
        // fields.
        boolean central = localOffset >= 0;
        writeInt(o, signature, 4);
        if (central) {
            writeInt(o, 20, 2);
        }
        writeInt(o, 20, 2);
        // Flags and method are written together as 0, so entries are stored and both size fields
        // equal the data length.
        writeInt(o, 0, 4);
        writeInt(o, 0, 2);
        writeInt(o, 0x21, 2);
        writeInt(o, crc, 4);
        writeInt(o, size, 4);
        writeInt(o, size, 4);
        writeInt(o, name.length, 2);
        writeInt(o, 0, 2);
        if (central) {
            writeInt(o, 0, 6);
            writeInt(o, 0, 4);
            writeInt(o, localOffset, 4);
        }
        o.write(name);
    }

    private static void writeInt(OutputStream o, int value, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            // Writes little-endian, and fields longer than 4 bytes are padded with zeros. For
            // example, (0x1234, 2) writes 34 then 12.
            o.write(i < 4 ? (value >>> (8 * i)) & 0xFF : 0);
        }
    }

    private static int crc32(byte[] data) {
        // The CRC-32 table for the reflected polynomial 0xEDB88320 is built on first use and then
        // shared by all writers.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < data.length; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
