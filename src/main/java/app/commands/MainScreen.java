/*
 * Full-screen canvas that owns the current page and a back stack: show pushes the previous page
 * and back pops it. A message box, set through the package field by MessageBox, is painted over
 * the page and handles keys and pointer presses before the page does. Every key or pointer event
 * ends with a repaint.
 */
package app.commands;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import ketabche.SookhteDamanam;

/** Shows the current page and a message box over it; keys go to the page, a pointer press activates the widget under it */
public class MainScreen extends Canvas implements CommandListener {
    MessageBox messageBox;

    private Widget page;
    private Vector history = new Vector();

    public MainScreen() {
        addCommand(new Command(SettingsStore.getInstance().getText("back"), Command.BACK, 1));
        setCommandListener(this);
    }

    public void show(Widget page) {
        if (this.page != null) {
            history.addElement(this.page);
        }
        this.page = page;
        repaint();
    }

    /** shows the previous page; false when there is none */
    public boolean back() {
        if (history.isEmpty()) {
            return false;
        }
        page = (Widget) history.lastElement();
        history.removeElementAt(history.size() - 1);
        repaint();
        return true;
    }

    public Widget getCurrentPage() {
        return page;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        Widget current = page;
        if (current != null) {
            current.setBounds(0, 0, getWidth(), getHeight());
            current.measureHeight(getWidth());
            current.paint(g);
        }
        // Copied to a local because a MessageBox timer thread can clear messageBox between the
        // null check and the paint.
        MessageBox box = messageBox;
        if (box != null) {
            box.setBounds(0, 0, getWidth(), getHeight());
            box.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            // Key codes with no game action make getGameAction throw; those keys carry on with
            // game action 0.
            gameAction = getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
        }
        try {
            // A box without buttons returns false, so the key reaches the page, but only if the
            // page handles keys.
            if ((messageBox == null || !messageBox.handleKey(gameAction)) && page instanceof KeyEventHandler) {
                ((KeyEventHandler) page).onKeyEvent(1, keyCode, gameAction, false);
            }
        } catch (RuntimeException ex) {
            // Runtime errors in handlers are logged so that the callback returns normally and the
            // repaint still runs.
            Logger.log("MainScreen", "key " + keyCode, ex);
        }
        repaint();
    }

    protected void pointerPressed(int px, int py) {
        try {
            // While a box is shown, the page is never hit-tested, even when the press misses the
            // box's buttons.
            Widget target = messageBox != null ? messageBox.widgetAt(px, py) : page == null ? null : page.widgetAt(px, py);
            if (target != null) {
                target.activate();
            }
        } catch (RuntimeException ex) {
            Logger.log("MainScreen", "pointer", ex);
        }
        repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        // The back command goes through the MIDlet's navigate with "back" rather than calling back
        // directly.
        SookhteDamanam.instance.navigate("back");
    }
}
