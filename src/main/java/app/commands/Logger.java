/*
 * Writes the tag, the message and the exception's string to standard output; a null message or a
 * null exception is left out.
 */
package app.commands;

public class Logger {
    public static void log(String tag, String message, Exception ex) {
        System.out.println(tag + ": " + (message == null ? "" : message) + (ex == null ? "" : " " + ex));
    }
}
