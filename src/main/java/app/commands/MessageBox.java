/*
 * A box drawn over the page, which MainScreen shows through its messageBox field. show installs
 * the box, and a timed box starts a thread that sleeps and then closes it. A box with buttons
 * stays until it is closed. A button press comes back through onAction and is fired again to the
 * box's own listeners, with the button label as the command.
 */
package app.commands;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A message over the page: it closes by itself after millis (never when millis <= 0), or by one of its buttons */
public class MessageBox extends Widget implements ActionListener, Runnable {
    TextWidget label;
    private Vector buttons = new Vector();
    private int focus = 0;
    private int millis;
    private MainScreen screen;

    public MessageBox(String text, int millis) {
        label = new TextWidget("", text);
        label.setBackgroundColor(0xFFFFE0);
        this.millis = millis;
    }

    public MessageBox(String text, String button1, String button2) {
        // millis 0 means no timer, and a null button text adds no button.
        this(text, 0);
        addButton(button1);
        addButton(button2);
    }

    private void addButton(String text) {
        if (text != null) {
            ButtonWidget button = new ButtonWidget(text);
            button.addActionListener(this);
            buttons.addElement(button);
        }
    }

    public void show(MainScreen screen) {
        this.screen = screen;
        screen.messageBox = this;
        screen.repaint();
        if (millis > 0) {
            new Thread(this).start();
        }
    }

    public void run() {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
        // Also reached when the sleep is interrupted, which closes the box early.
        close();
    }

    public void close() {
        // Only the box that is still shown gets removed, so the timer of an older box cannot close
        // a newer one.
        if (screen != null && screen.messageBox == this) {
            screen.messageBox = null;
            screen.repaint();
        }
    }

    public void onAction(ActionEvent actionEvent) {
        fire(new ActionEvent(this, ((Widget) actionEvent.getSource()).getText()));
    }

    /** moves between the buttons or presses one; false when there are none */
    boolean handleKey(int gameAction) {
        if (buttons.isEmpty()) {
            return false;
        }
        if (gameAction == Canvas.FIRE) {
            ((Widget) buttons.elementAt(focus)).activate();
        } else if (gameAction != 0) {
            // Any game action other than FIRE, including UP and LEFT, moves focus forward and
            // wraps around; with 2 buttons, focus goes 0, 1, 0.
            focus = (focus + 1) % buttons.size();
        }
        // Returning true keeps the key from reaching the page while buttons exist.
        return true;
    }

    public Widget widgetAt(int px, int py) {
        for (int i = 0; i < buttons.size(); i++) {
            Widget found = ((Widget) buttons.elementAt(i)).widgetAt(px, py);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void paint(Graphics g) {
        int w = width - 20;
        int textHeight = label.measureHeight(w);
        int bar = buttons.isEmpty() ? 0 : FONT.getHeight() + 6;
        // The text and the button bar are centred vertically, with 10-pixel side margins. For
        // example, height 300, text 60 and bar 20 give top y+110.
        int top = y + (height - textHeight - bar) / 2;
        label.setBounds(x + 10, top, w, textHeight);
        label.paint(g);
        for (int i = 0; i < buttons.size(); i++) {
            Widget button = (Widget) buttons.elementAt(i);
            button.focused = i == focus;
            button.setBounds(x + 10 + i * w / buttons.size(), top + textHeight, w / buttons.size(), bar);
            button.paint(g);
        }
        g.setColor(0x404040);
        g.drawRect(x + 10, top, w, textHeight + bar);
    }
}
