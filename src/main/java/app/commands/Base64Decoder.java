/*
 * Decodes Base64 text into a string by feeding six bits per alphabet character into an accumulator
 * and writing out each byte as soon as eight bits are ready.
 */
package app.commands;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Base64Decoder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = ALPHABET.indexOf(text.charAt(i));
            // Characters outside the alphabet, including '=' padding and line breaks, are skipped.
            if (value < 0) {
                continue;
            }
            bits = (bits << 6) | value;
            count += 6;
            // Example: "TWE=" gives 77 after T and W (count goes 12 to 4), then 97 after E, so
            // "Ma"; the last 2 bits are dropped. High bits lost by the shift are never needed.
            if (count >= 8) {
                count -= 8;
                out.write((bits >> count) & 0xFF);
            }
        }
        try {
            return StringUtils.toString(out.toByteArray());
        } catch (UnsupportedEncodingException ex) {
            // Returns null if the byte-to-string conversion reports an unsupported encoding.
            return null;
        }
    }
}
