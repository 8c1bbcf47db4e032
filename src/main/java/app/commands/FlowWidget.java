/*
 * Stacks children top to bottom, offset by the scroll amount, and keeps one focus index into them.
 * layout recomputes each child's bounds, visibility and focus flag, along with the total content
 * height. Both paint and key handling run layout first, so they act on current positions. Pointer
 * hit-testing also moves the focus to the child that is hit.
 */
package app.commands;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A vertical list: UP and DOWN move the focus between selectable children, FIRE activates the focused one */
public class FlowWidget extends ScrollableWidget {
    private Vector children = new Vector();
    /**
     * -1 means no child has focus.
     */
    private int focus = -1;

    public void add(Widget widget) {
        children.addElement(widget);
        repaint();
    }

    public void remove(Widget widget) {
        Widget focused = getFocusedChild();
        children.removeElement(widget);
        // Focus is found again by identity. If the removed child held it, indexOf returns -1 and
        // nothing is focused.
        focus = children.indexOf(focused);
        repaint();
    }

    public Widget get(int index) {
        return (Widget) children.elementAt(index);
    }

    public int size() {
        return children.size();
    }

    public Enumeration children() {
        return children.elements();
    }

    public Widget getFocusedChild() {
        return focus >= 0 && focus < children.size() ? get(focus) : null;
    }

    private void layout() {
        int top = y - scroll;
        contentHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            Widget child = get(i);
            int h = child.measureHeight(width);
            child.setBounds(x, top + contentHeight, width, h);
            // A child is shown when it overlaps the viewport by at least one pixel; only shown
            // children are painted or hit-tested.
            child.shown = top + contentHeight < y + height && top + contentHeight + h > y;
            child.focused = i == focus;
            contentHeight += h;
        }
    }

    public void handleKey(int eventType, int keyCode, int gameAction, boolean virtual) {
        if (eventType != 1) {
            return;
        }
        if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
            int step = gameAction == Canvas.DOWN ? 1 : -1;
            layout();
            // Non-selectable children such as rules are skipped. From focus -1, DOWN starts at the
            // first child.
            int i = focus + step;
            while (i >= 0 && i < children.size() && !get(i).isSelectable()) {
                i += step;
            }
            // Focus moves only to a child that is already partly visible. Otherwise the list
            // scrolls one font line, so a long gap is crossed over several presses.
            if (i >= 0 && i < children.size() && get(i).shown) {
                focus = i;
                Widget child = get(i);
                // Example: a viewport at y 0 with height 100 and a child at y 80 with height 40
                // gives scrollBy(20), which lines up the child's bottom with the viewport's
                // bottom.
                if (child.y + child.height > y + height) {
                    scrollBy(child.y + child.height - y - height);
                } else if (child.y < y) {
                    scrollBy(child.y - y);
                }
            } else {
                scrollBy(step * FONT.getHeight());
            }
            repaint();
        } else if (gameAction == Canvas.FIRE && getFocusedChild() != null) {
            getFocusedChild().activate();
        }
    }

    public Widget widgetAt(int px, int py) {
        for (int i = 0; i < children.size(); i++) {
            Widget found = get(i).shown ? get(i).widgetAt(px, py) : null;
            if (found != null) {
                focus = i;
                return found;
            }
        }
        return null;
    }

    public void paint(Graphics g) {
        layout();
        g.setColor(getBackgroundColor());
        g.fillRect(x, y, width, height);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        for (int i = 0; i < children.size(); i++) {
            if (get(i).shown) {
                get(i).paint(g);
            }
        }
        g.setClip(cx, cy, cw, ch);
        if (contentHeight > height) {
            g.setColor(0x808080);
            // Example: height 100, content 400 and scroll 200 put a 25-pixel thumb at y+50.
            g.fillRect(x + width - 3, y + height * scroll / contentHeight, 3, height * height / contentHeight);
        }
    }
}
