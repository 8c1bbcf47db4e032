package core;

import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/** A lenient XML parser over a reader, so that HTML entities and loose markup pass */
public class XmlParser extends KXmlParser {
    public XmlParser(Reader reader) throws XmlPullParserException {
        setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        setInput(reader);
    }
}
