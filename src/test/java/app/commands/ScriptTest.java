/*
 * Runs text actions in the started app and checks their results. It covers comparisons, string and
 * number commands, escaping, properties and their saving, and the licence code. It also covers
 * phone facts, messages, threads and script files.
 */
package app.commands;

import static app.commands.Phone.run;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import ketabche.SookhteDamanam;

public class ScriptTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void conditionsAndComparisons() {
        // The braced action runs first, so the compare sees 3 and 3.
        assertEquals("yes", run("c:if:{c:add:1:2}:3:yes:no"));
        assertEquals("no", run("c:if:a:b:yes:no"));
        assertEquals("true", run("c:or:false:true"));
        assertEquals("false", run("c:and:true:{c:not:true}"));
        assertEquals("true", run("c:smaller:1:2"));
        assertEquals("false", run("c:esmaller:3:2"));
        assertEquals("big", run("c:larger:3:2:big:small"));
        assertEquals("true", run("c:elarger:2:2"));
    }

    @Test
    public void stringsAndNumbers() {
        assertEquals("5", run("c:str_len:hello"));
        assertEquals("a-b-c", run("c:str_replace:a+b*c:+:-:*:-"));
        assertEquals("007", run("c:str_pad:7:3:0"));
        assertEquals("true", run("c:str_contains:Hello:xyz:ELL"));
        // Both Persian and Arabic-Indic digits turn into ASCII digits.
        assertEquals("123", run("c:number:\u06F1\u06F2\u0663"));
        // The non-number "x" adds nothing: 1 + 2 + 3 = 6.
        assertEquals("6", run("c:add:1:2:x:\u06F3"));
        // The range from 5 to 6 is expected to give only 5.
        assertEquals("5", run("c:rand:5:6"));
        assertTrue(run("c:str_load:/archive.properties").contains("market_code="));
        assertEquals("0", run("c:content_len:/missing.txt"));
        // The length must match the byte count of the loaded text; a missing resource gives 0.
        assertEquals(Integer.toString(run("c:str_load:/index.html").getBytes().length), run("c:content_len:/index.html"));
    }

    @Test
    public void encodedTextSurvivesTheSplit() {
        String text = "a:b\\c";
        // encode keeps the text as one part, so str_replace with no pairs gives it back unchanged.
        assertEquals(text, run("c:str_replace:" + SookhteDamanam.instance.encode(text)));
        // The inner action counts "a:" as 2 chars and the outer adds 1, giving x3y.
        assertEquals("x3y", SookhteDamanam.instance.evaluate("x{c:add:1:{c:str_len:a\\:}}y"));
        try {
            run("nothing");
            fail();
        } catch (ScriptException expected) {
        }
    }

    @Test
    public void propertiesBundlesAndTheArchive() throws Exception {
        run("c:p:colour:red");
        // With false as the third argument, the value stays red.
        run("c:p:colour:blue:false");
        assertEquals("red", run("c:p:colour"));
        assertEquals("Back", run("c:bundle:back"));
        assertEquals("Back", run("c:bundle:back:en"));
        // Names starting with archive_ read the shipped archive's properties, and unknown ones
        // give an empty string.
        assertEquals("21", run("c:p:archive_market_code"));
        assertEquals("", run("c:p:archive_nothing"));
        run("c:psave");
        java.lang.reflect.Field instance = SettingsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton makes the next read load the store again, so red must have been
        // saved by psave.
        instance.set(null, null);
        assertEquals("red", run("c:p:colour"));
    }

    @Test
    public void licenceCheckRefusesAWrongCode() {
        String code = run("c:prc");
        // The code is expected to start with 121 and to stay the same between calls.
        assertTrue(code.startsWith("121"));
        assertEquals(code, run("c:prc"));
        assertEquals("false", run("c:prcs:wrong"));
        assertEquals("false", run("c:prcs:-1"));
    }

    @Test
    public void phoneAndAppFacts() {
        assertEquals("Ketabche", run("c:midlet:name"));
        assertEquals("1.0", run("c:midlet:version"));
        assertTrue(run("c:info").startsWith("name=Ketabche\nversion=1.0\n"));
        assertEquals("small", run("c:size"));
        assertEquals("small", run("c:size-width"));
        assertEquals("true", run("c:feature:bluetooth"));
        assertEquals("false", run("c:feature:teleport"));
        // The colon in the time is escaped so that it stays in the one argument.
        assertEquals("false", run("c:ispast:2999-01-01 00\\:00"));
        assertTrue(run("c:now").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("true", run("c:ispast:{c:now}"));
        assertTrue(Long.parseLong(run("c:hash:abc")) > 0);
        run("c:push:socket\\://\\:5000::c\\:p\\:push\\:added:c\\:p\\:push\\:failed:c\\:p\\:push\\:denied");
        assertEquals("added", run("c:p:push"));
    }

    @Test
    public void messagesAndThreads() throws Exception {
        run("c:message1:hi:1");
        // The box must then close by itself, as the wait below shows.
        assertEquals("hi", Phone.screen().messageBox.label.getText());
        Phone.waitFor(() -> Phone.screen().messageBox == null);
        assertNull(Phone.screen().messageBox);
        run("c:message3:Wait:x:c\\:p\\:failed\\:yes");
        run("c:thread:c\\:p\\:threaded\\:yes");
        // Both actions run off the test thread, so the test waits for their effects.
        Phone.waitFor(() -> "yes".equals(run("c:p:threaded")) && "yes".equals(run("c:p:failed")));
        assertEquals("yes", run("c:p:failed"));
        assertEquals("yes", run("c:p:threaded"));
        assertNull(Phone.screen().messageBox);
    }

    @Test
    public void scriptFileWithParamsAndContinuation() throws Exception {
        run("c:script:/hello.script:you");
        MessageBox box = Phone.screen().messageBox;
        // The script's parameter fills in its text, and FIRE moves on to its next message.
        assertEquals("Hello you!", box.label.getText());
        Phone.key(Phone.game(Canvas.FIRE));
        assertEquals("Glad you came", Phone.screen().messageBox.label.getText());
        Phone.screen().messageBox.close();
    }
}
