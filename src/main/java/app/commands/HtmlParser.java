/*
 * Builds a TransferFlow from a pull-parsed document. Text is gathered across events and added as
 * one collapsed text item whenever a br or a start tag appears, and again at the end. Each a tag
 * becomes a select item whose item is its href. This parser listens to those items, so activating
 * a link executes its href through the MIDlet. Other tags are ignored, but their text is still
 * kept.
 */
package app.commands;

import org.xmlpull.v1.XmlPullParser;

import core.Parser;
import core.XmlParser;
import ketabche.SookhteDamanam;

/** A page from HTML: text, <br/> for a new line, and <a href class> links whose action is the href */
public class HtmlParser extends Parser implements ActionListener {
    public Widget parse(LineReader reader, Object[] params) throws Exception {
        return parse(new XmlParser(reader), params);
    }

    /** params: extrabuttons, keyboard; both optional */
    public Widget parse(XmlParser parser, Object[] params) {
        SookhteDamanam midlet = SookhteDamanam.instance;
        // Each given param is evaluated and counts only if it equals "true". params must not be
        // null, since its length is read.
        TransferFlow flow = params.length > 0
                ? new TransferFlow("true".equals(midlet.evaluate(params[0])),
                        params.length > 1 && "true".equals(midlet.evaluate(params[1])))
                : new TransferFlow();
        if (parser == null) {
            return flow;
        }
        try {
            StringBuffer text = new StringBuffer();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.START_TAG
                        && ("br".equals(parser.getName()) || "a".equals(parser.getName()))) {
                    addText(flow, text);
                    if ("a".equals(parser.getName())) {
                        String href = parser.getAttributeValue(null, "href");
                        String style = parser.getAttributeValue(null, "class");
                        // nextText reads the link's text up to its end tag, so the loop resumes
                        // after the link.
                        SelectItem link = flow.addSelectItem(collapse(parser.nextText()), style);
                        link.setItem(href);
                        link.addActionListener(this);
                    }
                }
            }
            addText(flow, text);
        } catch (Exception ex) {
            // A parse error is logged, and the items built so far are still returned.
            Logger.log("HtmlParser", null, ex);
        }
        return flow;
    }

    private void addText(TransferFlow flow, StringBuffer text) {
        String line = collapse(text.toString());
        if (line.length() > 0) {
            flow.addText(line);
        }
        text.setLength(0);
    }

    private static String collapse(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Every character up to a space, including tabs and newlines, becomes a space, and
            // runs of spaces are kept to one. Leading spaces never enter, and trim drops a
            // trailing one. Example: "  a\n\n b " gives "a b".
            char c = text.charAt(i) <= ' ' ? ' ' : text.charAt(i);
            if (c != ' ' || (out.length() > 0 && out.charAt(out.length() - 1) != ' ')) {
                out.append(c);
            }
        }
        return out.toString().trim();
    }

    public void onAction(ActionEvent actionEvent) {
        SookhteDamanam.instance.execute((String) ((Widget) actionEvent.getSource()).getItem());
    }
}
