/*
 * Multi-line text widget that either holds ready lines or wraps its text to the width passed to
 * measureHeight, then paints one line per font height.
 */
package app.commands;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextWidget extends Widget {
    /**
     * One wrapper shared by every TextWidget.
     */
    private static final WrapFont WRAP_FONT = new WrapFont();

    private String[] lines;

    public TextWidget(String[] lines, boolean selectable) {
        this.lines = lines;
        setSelectable(selectable);
    }

    public TextWidget(String title, String text) {
        this(new String[0], false);
        // A non-empty title becomes its own first line before the text.
        this.text = title.length() > 0 ? title + "\n" + text : text;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
    }

    public WrapFont getFont() {
        return WRAP_FONT;
    }

    public int measureHeight(int width) {
        if (text != null) {
            // When text is set, lines are recomputed on every measure, replacing any lines given
            // earlier.
            lines = getFont().wrap(text, width, isRightToLeft(), null, true, false);
        }
        // Lines times font height plus 2; three lines at 14 pixels give 44.
        return lines.length * getFont().getHeight() + 2;
    }

    public void paint(Graphics g) {
        g.setColor(focused ? 0xBBD4FF : getBackgroundColor());
        g.fillRect(x, y, width, height);
        for (int i = 0; i < lines.length; i++) {
            // Lines start 1 pixel below the top, matching the extra 2 pixels in measureHeight.
            drawText(g, lines[i], y + 1 + i * getFont().getHeight());
        }
    }

    public static class WrapFont {
        /** breaks text at its newlines and, where a line is wider than width, at a space (or any char without wordWrap) */
        public String[] wrap(String text, int width, boolean rightToLeft, String indent, boolean wordWrap,
                boolean ellipsis) {
            Vector out = new Vector();
            String[] paragraphs = StringUtils.splitString(text, "\n");
            for (int p = 0; p < paragraphs.length; p++) {
                String line = paragraphs[p];
                int start = 0;
                do {
                    int end = line.length();
                    // Shrinks end until the piece fits width less 4 pixels of margin, but never
                    // below one character, so each pass always advances.
                    while (end > start + 1 && FONT.substringWidth(line, start, end - start) > width - 4) {
                        int space = wordWrap ? line.lastIndexOf(' ', end - 1) : -1;
                        // Breaks at the last space after start; otherwise drops one character;
                        // "hello world" too wide breaks at index 5.
                        end = space > start ? space : end - 1;
                    }
                    out.addElement(line.substring(start, end));
                    start = end;
                    // Spaces at a break are skipped so the next line does not start with them.
                    while (start < line.length() && line.charAt(start) == ' ') {
                        start++;
                    }
                } while (start < line.length());
            }
            String[] result = new String[out.size()];
            out.copyInto(result);
            return result;
        }

        public int getHeight() {
            return FONT.getHeight();
        }
    }
}
