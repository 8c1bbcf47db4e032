/*
 * Static string helpers: substring replacement, splitting on a string or char, and parsing
 * integers written with Persian or Arabic-Indic digits.
 */
package app.commands;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtils {
    public static String replace(String source, String find, String replacement) {
        // An empty find would match at the same start forever, so the source is returned as is.
        if (find.length() == 0) {
            return source;
        }
        StringBuffer out = new StringBuffer();
        int start = 0;
        int index;
        while ((index = source.indexOf(find, start)) >= 0) {
            out.append(source.substring(start, index)).append(replacement);
            // Scanning resumes after the match, so inserted text is not rescanned; replace("aaa",
            // "aa", "a") gives "aa".
            start = index + find.length();
        }
        return out.append(source.substring(start)).toString();
    }

    public static int parseInt(String text) {
        // Digits are normalized before trimming and parsing; non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(normalizeNumber(text).trim());
    }

    public static String toString(byte[] data) throws UnsupportedEncodingException {
        return new String(data, "UTF-8");
    }

    /** Persian and Arabic-Indic digits become ASCII digits */
    public static String normalizeNumber(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9') {
                chars[i] = (char) ('0' + chars[i] - '\u06F0');
            } else if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) ('0' + chars[i] - '\u0660');
            }
        }
        return new String(chars);
    }

    public static String[] wrapText(String text, int separator) {
        // The char is turned into a one-character separator for splitString.
        return splitString(text, String.valueOf((char) separator));
    }

    public static String[] splitString(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        // The remainder is always added, so text without a separator gives one part and "a,b,"
        // gives "a", "b" and "".
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
