/*
 * Wraps the stream in a lenient XML parser and hands it, with the parameters, to the subclass's
 * parse, which builds the widget.
 */
package core;

import java.io.InputStream;

import app.commands.LineReader;
import app.commands.Logger;
import app.commands.Widget;

/** Builds a page from a source, and from its parameters */
public abstract class Parser {
    public Widget parse(InputStream in, Object[] params) {
        XmlParser parser = null;
        if (in != null) {
            try {
                // A null stream or a failure while building the reader leaves parser null, and the
                // failure is only logged.
                parser = new XmlParser(new LineReader(in));
            } catch (Exception ex) {
                Logger.log("Parser", null, ex);
            }
        }
        // Subclasses are called even with a null parser and must handle that case.
        return parse(parser, params);
    }

    public abstract Widget parse(XmlParser parser, Object[] params);
}
