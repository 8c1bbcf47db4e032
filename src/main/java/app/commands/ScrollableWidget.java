/*
 * Widget whose vertical scroll offset stays between zero and the content's overflow.
 */
package app.commands;

public class ScrollableWidget extends Widget {
    protected int scroll = 0;
    protected int contentHeight = 0;

    public void scrollDown() {
        scrollBy(FONT.getHeight());
    }

    protected void scrollBy(int delta) {
        // If contentHeight is below height, max keeps scroll at 0; e.g. scroll 90, delta 20,
        // contentHeight 200, height 100 gives 100.
        scroll = Math.max(0, Math.min(scroll + delta, contentHeight - height));
        repaint();
    }
}
