/*
 * Two-line widget: the label is painted on the first line, and a bar under it is filled by the
 * progress percent. The fill color depends on whether status is PROCESS-FAIL.
 */
package app.commands;

import javax.microedition.lcdui.Graphics;

public class ProgressWidget extends Widget {
    protected String status = "";
    private int progress;

    public void setLabel(String label) {
        text = label;
        repaint();
    }

    public void setProgress(int progress) {
        // Unlike setLabel, this does not repaint, and the value is not clamped to 0–100.
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /** called when painted, to name what is shown */
    public void resolveName() {
    }

    public int measureHeight(int width) {
        return 2 * FONT.getHeight() + 6;
    }

    public void paint(Graphics g) {
        resolveName();
        super.paint(g);
        int top = y + FONT.getHeight() + 3;
        g.setColor(0x808080);
        g.drawRect(x + 2, top, width - 5, FONT.getHeight());
        g.setColor("PROCESS-FAIL".equals(status) ? 0xCC0000 : 0x00AA00);
        // Example: width 106 and progress 50 fill 50 pixels.
        g.fillRect(x + 3, top + 1, (width - 6) * progress / 100, FONT.getHeight() - 1);
    }
}
