/*
 * The MIDlet sets up the command handler, the main screen, the named page parsers and the archive
 * list once, then shows the start page. It runs text actions: execute splits an action with split
 * and sends commands to command and page builds to the parser the action names. evaluate replaces
 * each braced action inside a text with its result, and encode escapes text so that it survives
 * split. The static instance lets other classes reach the running MIDlet.
 */
package ketabche;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.commands.Archive;
import app.commands.CommandHandler;
import app.commands.HtmlParser;
import app.commands.MainScreen;
import app.commands.ScriptException;
import app.commands.StringUtils;
import app.commands.UrlResource;
import app.commands.Widget;
import core.Parser;
import ir.belvovik.toolkit.parser.SmsTransferParser;
import ir.belvovik.toolkit.parser.bluetooth.BluetoothSenderParser;

/**
 * The book reader. An action is c:NAME:ARG... (a command) or w:PARSER:SOURCE:PARAM... (the page that
 * the parser builds from SOURCE, shown on the main screen), split at ':' outside {...}; '\' escapes the
 * char after it.
 */
public class SookhteDamanam extends MIDlet {
    private static final char ESCAPE = '\\';

    /**
     * Set in the constructor; stays null until the platform creates the MIDlet.
     */
    public static SookhteDamanam instance;

    private CommandHandler commands;
    private MainScreen mainScreen;
    private Hashtable parsers = new Hashtable();
    private Archive[] archives;

    public SookhteDamanam() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again when the MIDlet resumes after a pause; this check keeps setup to the
        // first start.
        if (mainScreen != null) {
            return;
        }
        commands = new CommandHandler(this);
        mainScreen = new MainScreen();
        // The keys are the PARSER names that w: actions use.
        parsers.put("html", new HtmlParser());
        parsers.put("transfersms", new SmsTransferParser());
        parsers.put("bluetooth", new BluetoothSenderParser());
        archives = new Archive[] { new Archive("/archive.properties") };
        Display.getDisplay(this).setCurrent(mainScreen);
        execute("w:html:/index.html");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** runs an action and gives its result */
    public String execute(String action) throws ScriptException {
        String[] parts = split(action);
        if (parts.length > 1 && "c".equals(parts[0])) {
            return command(parts[1], rest(parts, 2));
        }
        if (parts.length > 2 && "w".equals(parts[0]) && parsers.get(parts[1]) != null) {
            // An empty SOURCE, as in "w:bluetooth::true", hands the parser a null stream and only
            // its parameters.
            InputStream in = parts[2].length() > 0 ? new UrlResource(parts[2]).openInputStream() : null;
            Widget page = ((Parser) parsers.get(parts[1])).parse(in, rest(parts, 3));
            // A null page leaves the current page on screen.
            if (page != null) {
                mainScreen.show(page);
            }
            return "";
        }
        // Reached for a lone word such as "nothing", for an unknown prefix, or for a w: action
        // with an unknown parser.
        throw new ScriptException("Unknown action: " + action);
    }

    private String command(String name, String[] args) {
        if ("script".equals(name)) {
            commands.executeScript(args);
        } else if ("feature".equals(name)) {
            // The handler gets the word "feature" as well as the arguments.
            return commands.checkFeature(name, args);
        } else if ("push".equals(name)) {
            commands.addPushRegistration(args);
        } else if ("hash".equals(name)) {
            return Long.toString(commands.hashArgs(args));
        } else if ("back".equals(name)) {
            // c:back ends the MIDlet when there is no earlier page; see navigate.
            navigate("back");
        } else {
            return commands.handle(name, args);
        }
        return "";
    }

    private static String[] rest(String[] parts, int from) {
        // Callers pass a from no larger than the length. For "c:back" the two-part split gives
        // rest(parts, 2) an empty array.
        String[] args = new String[Math.max(0, parts.length - from)];
        System.arraycopy(parts, from, args, 0, args.length);
        return args;
    }

    /** splits at ':' outside {...}; outside braces an escaped char loses its escape */
    static String[] split(String action) {
        Vector parts = new Vector();
        StringBuffer part = new StringBuffer();
        int depth = 0;
        for (int i = 0; i < action.length(); i++) {
            char c = action.charAt(i);
            // A trailing lone '\' falls through and stays as text. Inside braces the escape is
            // kept so that the inner action splits correctly later. At top level "c\:p\:x" becomes
            // the single part "c:p:x".
            if (c == ESCAPE && i + 1 < action.length()) {
                if (depth > 0) {
                    part.append(c);
                }
                part.append(action.charAt(++i));
            } else if (c == ':' && depth == 0) {
                parts.addElement(part.toString());
                part.setLength(0);
            } else {
                // A '}' at depth zero is plain text and never makes depth negative. E.g.
                // "c:if:{c:add:1:2}:3" gives c, if, {c:add:1:2}, 3, with the braces kept.
                depth += c == '{' ? 1 : c == '}' && depth > 0 ? -1 : 0;
                part.append(c);
            }
        }
        // The last part is always added, so even an empty action gives one empty part.
        parts.addElement(part.toString());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** escapes what would break the split of an action */
    public String encode(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // E.g. "a:b\c" becomes "a\:b\\c", which split turns back into the one part "a:b\c".
            if (c == ':' || c == '{' || c == '}' || c == ESCAPE) {
                out.append(ESCAPE);
            }
            out.append(c);
        }
        return out.toString();
    }

    /** each {ACTION} becomes that action's result; other text stays */
    public String evaluate(Object expression) {
        String text = expression == null ? "" : expression.toString();
        StringBuffer out = new StringBuffer();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only inside braces does an escape skip the next char, so escaped braces or colons
            // there do not change depth. Outside braces the '\' and its char are copied as they
            // are.
            if (c == ESCAPE && depth > 0 && i + 1 < text.length()) {
                i++;
            } else if (c == '{') {
                if (depth++ == 0) {
                    start = i + 1;
                }
            } else if (c == '}' && depth > 0) {
                if (--depth == 0) {
                    // Only the outermost braces run here; an inner {...} stays in the substring
                    // and is handled when that action runs, e.g. "x{c:add:1:{c:str_len:a\:}}y"
                    // gives "x3y". A '{' that is never closed drops the rest of the text.
                    String result = execute(text.substring(start, i));
                    out.append(result == null ? "" : result);
                }
            } else if (depth == 0) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public int evaluateInt(Object expression) {
        return StringUtils.parseInt(evaluate(expression));
    }

    /** "back" shows the previous page, and ends the MIDlet from the first; any other target is an action */
    public void navigate(String target) {
        if (!"back".equals(target)) {
            // The action's result is dropped.
            execute(target);
        } else if (!mainScreen.back()) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    public MainScreen getMainScreen() {
        return mainScreen;
    }

    public Displayable getCurrentDisplayable() {
        return Display.getDisplay(this).getCurrent();
    }

    public Archive[] getArchives() {
        return archives;
    }
}
