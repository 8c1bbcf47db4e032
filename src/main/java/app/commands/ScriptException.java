/*
 * Unchecked exception carrying a message; the second constructor keeps only the cause's toString
 * text as the message and does not chain the cause.
 */
package app.commands;

public class ScriptException extends RuntimeException {
    public ScriptException(String message) {
        super(message);
    }

    public ScriptException(Exception cause) {
        super(cause.toString());
    }
}
