/*
 * Widget showing fixed text that is never selectable, so widgetAt never returns it.
 */
package app.commands;

public class StaticText extends Widget {
    public StaticText(String text) {
        this.text = text;
        setSelectable(false);
    }
}
