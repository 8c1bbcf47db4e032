package app.commands;

/** Which entries of an archive are read: all but folders */
public class ArchiveFilter {
    public boolean accept(String name) {
        return !name.endsWith("/");
    }
}
