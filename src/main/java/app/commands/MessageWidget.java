/*
 * A horizontal bar that cannot be selected, so FlowWidget's focus moves skip it.
 */
package app.commands;

import javax.microedition.lcdui.Graphics;

/** A rule that parts a list, thickness pixels high */
public class MessageWidget extends Widget {
    private int thickness;

    public MessageWidget(int thickness) {
        this.thickness = thickness;
        setSelectable(false);
    }

    public int measureHeight(int width) {
        // Adds 2 pixels of margin above and below the bar.
        return thickness + 4;
    }

    public void paint(Graphics g) {
        g.setColor(0x808080);
        g.fillRect(x + 2, y + 2, width - 4, thickness);
    }
}
