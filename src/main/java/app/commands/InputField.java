package app.commands;

import javax.microedition.lcdui.Graphics;

/** A named field of a form around the widget that holds its value */
public class InputField extends Widget {
    private Widget content;

    public InputField(String name, Widget content) {
        setName(name);
        this.content = content;
    }

    public Widget getContent() {
        return content;
    }

    public Object getValue() {
        return content instanceof ComboBox ? ((ComboBox) content).getValue() : content.getText();
    }

    public void paint(Graphics g) {
        text = getName() + ": " + (content.getText() == null ? "" : content.getText());
        super.paint(g);
    }
}
