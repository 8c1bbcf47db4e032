package app.commands;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

import ketabche.SookhteDamanam;

/** A file of the phone's file system (JSR-75); "/.self/" is the app's own JAR, kept in that folder under its MIDlet-Jar-URL name */
public class LocalFile {
    private String path;

    public LocalFile(String path) {
        this.path = path;
    }

    public InputStream openInputStream() throws IOException {
        String url = path.startsWith("file:") ? path : "file://" + path;
        if ("/.self/".equals(path)) {
            String jar = SookhteDamanam.instance.getAppProperty("MIDlet-Jar-URL");
            url += jar.substring(jar.lastIndexOf('/') + 1);
        }
        return Connector.openInputStream(url);
    }
}
