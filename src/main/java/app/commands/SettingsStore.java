/*
 * Keeps named string settings in two layers: defaults read from a properties resource, and values
 * put at run time. save writes the put values as one record of the "settings" record store, and
 * the constructor reads them back. Reads look at the put values first. The single shared instance
 * is built lazily, so the first getInstance call does the loading.
 */
package app.commands;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/** Settings and texts: defaults from /settings.properties, the values put since in the "settings" record store */
public class SettingsStore {
    private static SettingsStore instance;

    private Hashtable defaults = new Hashtable();
    private Hashtable values = new Hashtable();

    /**
     * Synchronized so that two threads cannot both see null and load the store twice.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    private SettingsStore() {
        readProperties("/settings.properties", defaults);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("settings", true);
            // Record 1 holds a count and then that many name/value UTF pairs, the layout save
            // writes. A fresh store has no records and leaves only the defaults.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = in.readInt(); i > 0; i--) {
                    values.put(in.readUTF(), in.readUTF());
                }
            }
        } catch (Exception ex) {
            Logger.log("SettingsStore", "Error in loading", ex);
        } finally {
            close(store);
        }
    }

    /**
     * Takes each line that has '=' after its first char and does not start with '#'. The name is
     * cut at the first '=', so "a = b=c" gives a → "b=c". A missing resource leaves the table as
     * it was.
     */
    static void readProperties(String resource, Hashtable into) {
        try {
            InputStream in = new UrlResource(resource).openInputStream();
            if (in == null) {
                return;
            }
            LineReader reader = new LineReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                if (index > 0 && line.charAt(0) != '#') {
                    into.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
            reader.close();
        } catch (Exception ex) {
            Logger.log("SettingsStore", resource, ex);
        }
    }

    public String get(String name) {
        Object value = values.get(name);
        // Gives null when neither layer has the name.
        return (String) (value != null ? value : defaults.get(name));
    }

    public void put(String name, String value) {
        // Held in memory only until save is called.
        values.put(name, value);
    }

    public String getText(String name) {
        // The key is the language put in front of the name, e.g. lang "en" and name "back" read
        // "en.back".
        return get(get("lang") + "." + name);
    }

    public synchronized void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Only put values are written; the defaults always come from the resource again.
            out.writeInt(values.size());
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                out.writeUTF(name);
                out.writeUTF((String) values.get(name));
            }
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore("settings", true);
            // Overwrites record 1 once it exists, so the store keeps a single record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
            Logger.log("SettingsStore", "Error in saving", ex);
        } finally {
            close(store);
        }
    }

    /**
     * Does nothing on null, so the callers' finally blocks can call it even when opening failed.
     */
    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                Logger.log("SettingsStore", "Error in closing", ex);
            }
        }
    }
}
