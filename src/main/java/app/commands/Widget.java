/*
 * Base screen element: holds bounds, text, colours, direction, selectability and action listeners,
 * hit-tests points and paints a background with one line of text; subclasses override
 * measureHeight and paint, and repaint asks the app's main screen to redraw.
 */
package app.commands;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ketabche.SookhteDamanam;

public class Widget {
    /**
     * One default font shared by every widget for measuring and drawing.
     */
    protected static final Font FONT = Font.getDefaultFont();

    protected int x, y, width, height;
    protected String text;
    /**
     * Package-visible so other classes in the package can set view and focus state directly.
     */
    boolean shown;
    boolean focused;

    private Vector listeners = new Vector();
    private String name;
    private Object item;
    private int backgroundColor = 0xFFFFFF;
    private int direction = 0;
    private boolean selectable = true;

    public void addActionListener(ActionListener listener) {
        listeners.addElement(listener);
    }

    public void activate() {
        // The event carries this widget and its text, and listeners run in the order they were
        // added.
        fire(new ActionEvent(this, text));
    }

    protected void fire(ActionEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).onAction(event);
        }
    }

    public Enumeration children() {
        // A plain widget has no children, so the enumeration is empty.
        return new Vector().elements();
    }

    public String getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return 0x000000;
    }

    /** 1 is right to left */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isRightToLeft() {
        // Only 1 means right to left; any other value is left to right.
        return direction == 1;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean consumesKey(int keyCode, int gameAction) {
        return false;
    }

    /** whether the widget was in view when it was last painted */
    public boolean isShown() {
        return shown;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int measureHeight(int width) {
        // Font height plus 4, leaving 2 pixels above the text drawn by paint.
        return FONT.getHeight() + 4;
    }

    public Widget widgetAt(int px, int py) {
        // Half-open bounds; a non-selectable widget never matches.
        return selectable && px >= x && px < x + width && py >= y && py < y + height ? this : null;
    }

    public void paint(Graphics g) {
        // Focused widgets get a light blue fill in place of their background.
        g.setColor(focused ? 0xBBD4FF : backgroundColor);
        g.fillRect(x, y, width, height);
        drawText(g, text, y + 2);
    }

    protected void drawText(Graphics g, String line, int top) {
        if (line != null) {
            g.setFont(FONT);
            g.setColor(getForegroundColor());
            if (isRightToLeft()) {
                // Right to left anchors the text's right edge 2 pixels inside the widget.
                g.drawString(line, x + width - 2, top, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(line, x + 2, top, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void repaint() {
        // Skips the call before the app instance or its main screen exists; the whole screen is
        // redrawn, not just this widget's area.
        if (SookhteDamanam.instance != null && SookhteDamanam.instance.getMainScreen() != null) {
            SookhteDamanam.instance.getMainScreen().repaint();
        }
    }
}
