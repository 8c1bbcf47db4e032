/*
 * List row that paints a focus-aware background, a blue underline, an optional icon frame and one
 * line of text inset by padding; a disabled row is built non-selectable, so widgetAt skips it.
 */
package app.commands;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectItem extends Widget {
    private int padding;
    private Image icon;
    private int iconIndex;

    public SelectItem(String text, int padding, boolean disabled) {
        this.text = text;
        this.padding = padding;
        setSelectable(!disabled);
    }

    /** index is the frame of a strip of square icons */
    public void setIcon(Image image, int index) {
        icon = image;
        iconIndex = index;
    }

    public int measureHeight(int width) {
        // One text line plus padding above and below, whatever the width.
        return FONT.getHeight() + 2 * padding;
    }

    public void paint(Graphics g) {
        g.setColor(focused ? 0xBBD4FF : getBackgroundColor());
        g.fillRect(x, y, width, height);
        g.setColor(0x0000CC);
        g.drawLine(x + 2, y + height - 2, x + width - 4, y + height - 2);
        int shift = 0;
        if (icon != null) {
            int size = icon.getHeight();
            // Frames are squares as tall as the strip, so frame index 2 of a 16-pixel strip is
            // copied from source x 32.
            g.drawRegion(icon, iconIndex * size, 0, size, size, 0, x + 2, y + padding, Graphics.TOP | Graphics.LEFT);
            shift = size + 2;
        }
        // x is moved right past the icon only while drawText runs, then restored so the row's
        // bounds stay as set.
        x += shift;
        drawText(g, text, y + padding);
        x -= shift;
    }
}
