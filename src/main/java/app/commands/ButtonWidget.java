/*
 * A labelled button drawn as a filled box with a border. Kind 1 flips a checked flag on each
 * activation and shows it as a "[x] " or "[ ] " prefix on the label.
 */
package app.commands;

import javax.microedition.lcdui.Graphics;

/** A button; kind 1 is a check button */
public class ButtonWidget extends Widget {
    public String toolkitId;
    public String toolkitAction;

    private int kind;
    private boolean checked;

    public ButtonWidget(String label) {
        this(label, 0);
    }

    public ButtonWidget(String label, int kind) {
        this.text = label;
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public boolean isChecked() {
        return checked;
    }

    /** the listeners see the state from before the press */
    public void activate() {
        super.activate();
        if (kind == 1) {
            checked = !checked;
        }
        repaint();
    }

    /**
     * Only repaints, because all the button's state lives in its text and its checked flag.
     */
    public void update() {
        repaint();
    }

    public void paint(Graphics g) {
        // Focus takes precedence over the checked color.
        g.setColor(focused ? 0xBBD4FF : checked ? 0xFFE08A : 0xE8E8E8);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x606060);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        drawText(g, kind == 1 ? (checked ? "[x] " : "[ ] ") + text : text, y + 2);
    }
}
