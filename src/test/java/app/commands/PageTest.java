/*
 * Drives the start page in the emulator: key focus and scrolling, the pointer toggle for
 * auto-scroll, and the text in view versus the whole page. It also runs the HTML parser and the
 * form helpers on pages built directly. Each on-screen test first goes back to the start page and
 * paints it, so it does not depend on where an earlier test left the app.
 */
package app.commands;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTest {
    private static TransferFlow start;

    @BeforeClass
    public static void startPage() throws Exception {
        Phone.start();
        start = (TransferFlow) Phone.startPage;
    }

    @Test
    public void keysMoveBetweenLinksScrollAndRunTheLinkAction() throws Exception {
        Phone.backTo(start);
        Phone.paint();
        // The first DOWN focuses the first link; five more scroll the flow past the top item.
        Phone.key(Phone.game(Canvas.DOWN));
        assertEquals("Send this app to a phone", start.getFocusedChild().getText());
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.game(Canvas.DOWN));
        }
        assertTrue(start.getFlow().scroll > 0);
        assertFalse(start.getFlow().get(0).isShown());
        // Thirty UP presses are more than enough to reach the top again.
        for (int i = 0; i < 30; i++) {
            Phone.key(Phone.game(Canvas.UP));
        }
        assertEquals(0, start.getFlow().scroll);
        // FIRE runs the focused link's action, which opens the list page whose first item is the
        // app's JAR. Going back then returns the same page object, not a rebuilt one.
        Phone.key(Phone.game(Canvas.FIRE));
        assertEquals("Ketabche.jar", ((TransferFlow) Phone.page()).getFlow().get(0).getText());
        Phone.run("c:back");
        assertSame(start, Phone.page());
    }

    @Test
    public void toggleButtonStartsAndStopsAutoScroll() throws Exception {
        Phone.backTo(start);
        Phone.paint();
        FlowWidget flow = start.getFlow();
        int before = flow.scroll;
        // A press at the bottom-left corner toggles auto-scroll. The second press stops it, and
        // the scroll must then stay put for three seconds.
        Phone.screen().pointerPressed(1, Phone.screen().getHeight() - 2);
        Phone.waitFor(() -> flow.scroll > before);
        Phone.screen().pointerPressed(1, Phone.screen().getHeight() - 2);
        int stopped = flow.scroll;
        assertTrue(stopped > before);
        Thread.sleep(3000);
        assertEquals(stopped, flow.scroll);
    }

    @Test
    public void passesTheTextInViewOnBySms() throws Exception {
        Phone.backTo(start);
        Phone.paint();
        // Taken before leaving the page, since it reads what the start page shows now.
        String inView = TransferFlow.collectText(start.getFlow(), "page");
        assertEquals(start.collectPlainText("page"), Phone.run("c:currentpagetext:page"));
        assertTrue(Phone.run("c:currentpagetext:total").contains("the book was glad"));
        // Key '3' opens a page; activating its second item and then its first leads to a page
        // whose text is the start page's text in view.
        Phone.key('3');
        ((TransferFlow) Phone.page()).getFlow().get(1).activate();
        ((TransferFlow) Phone.page()).getFlow().get(0).activate();
        assertTrue(inView.startsWith("Ketabche: the little book.\n"));
        assertFalse(inView.contains("the book was glad"));
        assertEquals(inView, Phone.page().getText());
    }

    @Test
    public void htmlGivesTextLinesAndLinks() throws Exception {
        TransferFlow page = (TransferFlow) new HtmlParser().parse(new LineReader(new StringSource(
                "<html><body>One\n  two<br/>three &amp; <a href='c:p:clicked:yes' class='x'> Go </a></body></html>")),
                new Object[0]);
        // Line breaks and runs of spaces in the source collapse to one space, <br/> ends a line,
        // &amp; becomes '&', and link text is trimmed; the link is the third item.
        assertEquals("One two\nthree &\nGo\n", page.collectPlainText("total"));
        page.getFlow().get(2).activate();
        assertEquals("yes", Phone.run("c:p:clicked"));
    }

    @Test
    public void formHelpersFillAndReadTheFields() {
        TransferFlow page = new TransferFlow(false, false);
        ComboBox combo = new ComboBox();
        page.getFlow().add(new InputField("city", combo));
        page.addText("Hello: world");
        page.addSelectItem("Back", null);
        // Each line gives an option as label, tab, value, and a line without a tab adds none, so
        // index 1 is Shiraz. A field name not on the page gives false.
        assertTrue(TransferFlow.fillComboBox(page.getFlow(), "city", "Tehran\tthr\nno value\nShiraz\tshz"));
        assertFalse(TransferFlow.fillComboBox(page.getFlow(), "town", "Tehran\tthr"));
        assertEquals("thr", TransferFlow.collectInputValues(page.getFlow()).get("city"));
        combo.setSelectedIndex(1);
        assertEquals("shz", TransferFlow.collectInputValues(page.getFlow()).get("city"));
        // The form field and the select item are left out of the plain text, and the "page" part
        // is expected to be empty here.
        assertEquals("Hello: world\n", page.collectPlainText("total"));
        assertEquals("", page.collectPlainText("page"));
        assertEquals("<html><body style='color: #0; background-color: #ffffff; direction: ltr'>Hello: world<br/>"
                + "</body></html>", page.toHtml("total"));
    }
}
