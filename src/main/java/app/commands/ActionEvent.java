/*
 * Holds the object that raised an action and a command string. Both are set once in the
 * constructor and have no setters; MessageBox sets the command to the label of the pressed button.
 */
package app.commands;

public class ActionEvent {
    private Object source;
    private String command;

    public ActionEvent(Object source, String command) {
        this.source = source;
        this.command = command;
    }

    public Object getSource() {
        return source;
    }

    public String getCommand() {
        return command;
    }
}
