package app.commands;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import ketabche.SookhteDamanam;

public class PageTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void passesTheTextInViewOnBySms() throws Exception {
        Phone.paint();
        TransferFlow start = (TransferFlow) Phone.page();
        System.out.println("size " + SookhteDamanam.instance.getMainScreen().getWidth() + "x" + SookhteDamanam.instance.getMainScreen().getHeight() + " " + start.getFlow().getHeight());
        System.out.println("flow y=" + start.getFlow().y + " scroll=" + start.getFlow().scroll + " ch=" + start.getFlow().contentHeight);
        for (int i = 0; i < 3; i++) System.out.println("child " + start.getFlow().get(i).y + " h=" + start.getFlow().get(i).height + " shown=" + start.getFlow().get(i).isShown() + " " + start.getFlow().get(i).getClass() + " font=" + Widget.FONT.getHeight() + " w=" + Widget.FONT.stringWidth("Move with"));
        String inView = TransferFlow.collectText(start.getFlow(), "page");
        Phone.key('3');
        TransferFlow transfer = (TransferFlow) Phone.page();
        transfer.getFlow().get(1).activate();
        Phone.page().getClass();
        ((TransferFlow) Phone.page()).getFlow().get(0).activate();
        System.out.println("inview=" + inView + "|sms=" + Phone.page().getText() + "|" + Phone.page());
    }
}
