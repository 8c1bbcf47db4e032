/*
 * Holds six values given to the constructor (path, name, type, description, label and an int size)
 * and exposes them through getters only; with no setters an instance never changes after it is
 * built, and nothing checks the strings for null.
 */
package app.commands;

public class TransferItem {
    private String path;
    private String name;
    private String type;
    private String description;
    private String label;
    private int size;

    public TransferItem(String path, String name, String type, String description, String label, int size) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.description = description;
        this.label = label;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public int getSize() {
        return size;
    }
}
