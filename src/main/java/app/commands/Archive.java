package app.commands;

import java.util.Hashtable;

/** The properties of a content archive that the app ships */
public class Archive {
    private Hashtable properties = new Hashtable();

    public Archive(String resource) {
        SettingsStore.readProperties(resource, properties);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }
}
