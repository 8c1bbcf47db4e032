/*
 * Lays out the page on every paint: an optional title band at the top, the flow filling the
 * middle, and toolbar buttons sharing a bottom band equally. Keys go straight to the flow. Pointer
 * hit-testing tries the toolbar buttons before the flow. The focused child and the reading
 * direction both come from the flow.
 */
package app.commands;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A page: its flow, with a title above it and a toolbar of buttons below it */
public class BaseScreen extends Widget implements KeyEventHandler {
    private FlowWidget flow;
    private Vector toolbar = new Vector();
    private boolean showToolbar;
    private boolean showTitle;
    private StyleSource styleSource = new StyleSource();

    public BaseScreen(FlowWidget flow, boolean scrollbar, boolean toolbar, boolean title, boolean keyboard) {
        this.flow = flow;
        showToolbar = toolbar;
        showTitle = title;
    }

    public FlowWidget getFlow() {
        return flow;
    }

    public void addWidget(Widget widget) {
        toolbar.addElement(widget);
    }

    public StyleSource getStyleSource() {
        return styleSource;
    }

    public String getTitle() {
        return null;
    }

    public Widget getFocusedChild() {
        return flow.getFocusedChild();
    }

    public boolean isRightToLeft() {
        return flow.isRightToLeft();
    }

    public void onKeyEvent(int eventType, int keyCode, int gameAction, boolean virtual) {
        flow.handleKey(eventType, keyCode, gameAction, virtual);
    }

    public Widget widgetAt(int px, int py) {
        for (int i = 0; i < toolbar.size(); i++) {
            Widget found = ((Widget) toolbar.elementAt(i)).widgetAt(px, py);
            if (found != null) {
                return found;
            }
        }
        return flow.widgetAt(px, py);
    }

    public void paint(Graphics g) {
        // getTitle returns null here, so the title band gets height only when an override supplies
        // text.
        int top = showTitle && getTitle() != null ? FONT.getHeight() + 4 : 0;
        // The bar takes space only when the toolbar is enabled and holds at least one button.
        int bar = showToolbar && !toolbar.isEmpty() ? FONT.getHeight() + 6 : 0;
        if (top > 0) {
            super.paint(g);
            drawText(g, getTitle(), y + 2);
        }
        // The flow's bounds are reset on every paint, so its layout follows any change in the
        // title or toolbar.
        flow.setBounds(x, y + top, width, height - top - bar);
        flow.paint(g);
        for (int i = 0; i < toolbar.size() && bar > 0; i++) {
            Widget button = (Widget) toolbar.elementAt(i);
            // Example: width 240 with 3 buttons places them at x, x+80 and x+160, each 80 wide.
            // Integer division can leave a few pixels unused at the right.
            button.setBounds(x + i * width / toolbar.size(), y + height - bar, width / toolbar.size(), bar);
            button.paint(g);
        }
    }
}
