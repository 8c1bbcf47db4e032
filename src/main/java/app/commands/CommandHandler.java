/*
 * Implements the built-in commands of the midlet's script language. handle receives a command name
 * with its raw argument strings and evaluates arguments through the midlet as each branch needs
 * them. It returns a string result, or null when the command yields nothing or is not matched.
 * Arguments that name actions stay unevaluated and are passed to midlet.execute later, sometimes
 * from a dialog listener or a new thread. handle stores its arguments in currentArgs, which argOr
 * reads, so argOr only makes sense during a handle call. The commands cover dialogs, logic and
 * comparisons, string helpers, screen size classes, settings and archive properties, script files,
 * push registration and a product-code check.
 */
package app.commands;

import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.PushRegistry;

import ketabche.SookhteDamanam;

public class CommandHandler
{
    private SookhteDamanam midlet;
    
    /**
     * Arguments of the handle call in progress, read by argOr; every handle call replaces it,
     * including nested calls such as the ones made by getProductCode and getAppHash.
     */
    private String[]       currentArgs;

    public CommandHandler(SookhteDamanam midlet)
    {
        this.midlet = midlet;
    }
    
    /**
     * Evaluates args[index] of the current handle call, or returns def when there are no arguments
     * or the index is past the end. The saved array is written back after evaluation, because
     * evaluating may run another command through handle, which would replace currentArgs for the
     * caller's later argOr calls.
     */
    public String argOr(int index, String def)
    {
        String[] args = currentArgs;
        if(args != null && args.length > index) {
            String value = midlet.evaluate(args[index]);
            currentArgs = args;
            return value;
        }
        return def;
    }

    public void executeScript(String[] args)
    {
        UrlResource url = new UrlResource(midlet.evaluate(args[0]));
        InputStream in = null;
        
        try {
            in = url.openInputStream();
            if(in != null) {
                LineReader reader = new LineReader(in, "UTF-8");
                String line = null;
                String fullLine = "";
                while((line = reader.readLine()) != null) {
                    line = line.trim();
                    if(line.length() > 0 && line.charAt(0) != '#') {
                        fullLine += line;
                        
                        // a trailing underscore continues the command on the next line
                        if(fullLine.charAt(fullLine.length() - 1) == '_') {
                            // The underscore is dropped with no space added, so "say_" followed by
                            // "hello" becomes "sayhello"; a continued command still pending at the
                            // end of input is not executed.
                            fullLine = fullLine.substring(0, fullLine.length() - 1);
                            continue;
                        }
                        
                        // Placeholders are replaced only after the full command is joined, so a
                        // placeholder split across continued lines still matches.
                        for(int i = 1; i < args.length; i++) {
                            fullLine = StringUtils.replace(fullLine, "@@script_param" + i + "@@", midlet.evaluate(args[i]));
                        }
                        
                        midlet.execute(fullLine);
                        fullLine = "";
                    }
                }
            }
            else
            {
                System.out.println("Address not found: " + args[0]);
            }
        }
        catch(Exception ex) {
            Logger.log("StandardCommnads", "Error in execute script", ex);
        }
        finally {
            if(in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows the evaluated args[0] in a timed box; args[1] gives the seconds and defaults to 4.
     * Nothing is shown without arguments.
     */
    private void showMessage(String[] args)
    {
        if(args.length > 0) {
            
            int wait = 4;
            if(args.length > 1) {
                wait = StringUtils.parseInt(midlet.evaluate(args[1]));
            }
            
            MessageBox messageBox = new MessageBox(midlet.evaluate(args[0]), wait * 1000);
            messageBox.show(midlet.getMainScreen());
        }
    }

    /**
     * Needs at least a text and a first button label. The second button appears only when args[2]
     * is non-empty. args[3] and args[4] are kept unevaluated and run when the matching button is
     * pressed.
     */
    private void showConfirm(String[] args)
    {
        if(args.length > 1) {
            final String text = midlet.evaluate(args[0]);
            final String button1 = midlet.evaluate(args[1]);
            
            final String button2;
            if(args.length > 2 && args[2].length() > 0) {
                button2 = midlet.evaluate(args[2]);
            }
            else {
                button2 = null;
            }
            
            final String action1;
            if(args.length > 3) {
                action1 = args[3];
            }
            else {
                action1 = null;
            }
            
            final String action2;
            if(args.length > 4) {
                action2 = args[4];
            }
            else {
                action2 = null;
            }
            
            MessageBox messageBox = new MessageBox(text, button1, button2);
            messageBox.show(midlet.getMainScreen());
            messageBox.addActionListener(new ActionListener() {
    
                public void onAction(ActionEvent actionEvent)
                {
                    try {
                        // Presses are matched by button label, so if both labels are equal,
                        // action1 runs. The box closes after the action; if the action throws a
                        // ScriptException, the close is skipped.
                        if(actionEvent.getCommand().equals(button1) && action1 != null) {
                            midlet.execute(action1);
                        }
                        else if(actionEvent.getCommand().equals(button2) && action2 != null) {
                            midlet.execute(action2);
                        }
                        ((MessageBox)actionEvent.getSource()).close();
                    }
                    catch (ScriptException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows args[0] in a box without buttons while args[1] runs on a new thread, so handle returns
     * before the action ends. The box closes either way; on failure, args[2], if given, runs as
     * the error action.
     */
    private void showWaitMessage(final String[] args) throws ScriptException
    {
        String title = midlet.evaluate(args[0]);
        final MessageBox messageBox = new MessageBox(title, null, null);
        messageBox.show(midlet.getMainScreen());
        
        Thread thread = new Thread() {
            
            public void run()
            {
                try {
                    midlet.execute(args[1]);
                    messageBox.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    messageBox.close();
                    
                    if(args.length > 2) {
                        try {
                            midlet.execute(args[2]);
                        }
                        catch (ScriptException ex2) {
                            ex2.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the byte count of the resource at the evaluated URL as text, or "0" when there is no
     * argument, no data, or the load fails.
     */
    public String getContentLength(String[] args)
    {
        if(args.length > 0) {
            try {
                UrlResource url = new UrlResource(midlet.evaluate(args[0]));
                byte[] data = url.getData();
                if(data == null) {
                    return "0";
                }
                return Integer.toString(data.length);
            }
            catch (Exception ex) {
                Logger.log("StandardCommnads", "getContentLength", ex);
                return "0";
            }
        }
        return "0";
    }

    /**
     * Sums the char codes of all arguments, then builds six bytes, each with the next 4 bits of
     * that sum as its low nibble and a random high nibble. The first nibble taken ends up in the
     * highest byte: a sum of 0x123 gives low nibbles 3, 2, 1, 0, 0, 0 from the top byte down. Bits
     * above the lowest 24 are dropped, and the random nibbles make repeated calls differ.
     */
    public long hashArgs(String[] args)
    {
        long sum = 0;
        for(int i = 0; i < args.length; i++) {
            char[] chars = args[i].toCharArray();
            for(int j = 0; j < chars.length; j++)
            {
                sum += chars[j];
            }
        }
        Random rand = new Random();
        long fixed = 0;
        for(int i = 0; i < 48/8; i++) {
            int halfByte = (int) (sum & 0x0F);
            sum = sum >> 4;
            int randHalf = (rand.nextInt() & 0x0F) << 4;
            halfByte |= randHalf;
            fixed = fixed << 8 | halfByte;
        }
        return fixed;
    }

    /**
     * args[0] is the connection address and args[1] the filter, "*" when absent or empty; the
     * registration names this midlet class. args[2] runs after a successful registration. args[4]
     * runs on a SecurityException, and args[3] on any other exception, including one thrown while
     * running args[2].
     */
    public void addPushRegistration(String[] args)
    {
        try {
            String address = midlet.evaluate(args[0]);
            String filter;
            if(args.length > 1 && args[1].length() > 0)
                filter = midlet.evaluate(args[1]);
            else
                filter = "*";
            PushRegistry.registerConnection(address, SookhteDamanam.class.getName(), filter);
            if(args.length > 2) {
                midlet.execute(args[2]);
            }
        }
        catch (SecurityException ex) {
            if(args.length > 4) {
                try {
                    midlet.execute(args[4]);
                }
                catch (ScriptException ex2) {
                    ex2.printStackTrace();
                }
            }
            Logger.log("StandardCommnads", "Error in add push", ex);
        }
        catch (Exception ex) {
            if(args.length > 3) {
                try {
                    midlet.execute(args[3]);
                }
                catch (ScriptException ex2) {
                    ex2.printStackTrace();
                }
            }
            Logger.log("StandardCommnads", "Error in add push", ex);
        }
    }

    /**
     * Handles commands with the str_ prefix and returns null for any other name or an unknown
     * suffix; the prefix is stripped first, so str_len is matched as "len".
     */
    public String strCommand(String command, String[] args) throws ScriptException
    {
        if(command != null && command.startsWith("str_")) {
            command = command.substring(4); 
        }
        else {
            return null;
        }
        
        if("len".equals(command)) {
            return Integer.toString(midlet.evaluate(args[0]).length());
        }
        
        if("load".equals(command)) {
            try {
                UrlResource url = new UrlResource(midlet.evaluate(args[0]));
                byte[] data = url.getData();
                return StringUtils.toString(data);
            }
            catch (Exception ex) {
                Logger.log("StandardCommnads", "Error in str_load", ex);
                throw new ScriptException(ex);
            }
        }
        
        // Unlike the other string commands, encode receives args[0] unevaluated.
        if("encode".equals(command)) {
            return midlet.encode(args[0]);
        }
        
        // Case-insensitive: returns "true" when the first argument contains any of the later ones;
        // with fewer than two arguments the answer is "false".
        if("contains".equals(command)) {
            if(args.length > 1) {
                String str = midlet.evaluate(args[0]).toLowerCase();
                for(int i = 1; i < args.length; i++) {
                    String s = midlet.evaluate(args[i]).toLowerCase();
                    if(str.indexOf(s) > -1) {
                        return "true";
                    }
                }
            }
            return "false";
        }
        
        // The arguments after the source are search and replacement pairs applied in order, so
        // args.length must be odd; ("a-b", "-", "+") yields "a+b".
        if("replace".equals(command)) {
            String source = midlet.evaluate(args[0]);
            for(int i = 1; i < args.length; i+=2) {
                source = StringUtils.replace(source, midlet.evaluate(args[i]) , midlet.evaluate(args[i+1]));
            }
            return source;
        }

        // Left-pads by prepending the whole padding string until the length reaches len, so it can
        // overshoot: "7" with len 3 and "0" gives "007", but "7" with len 4 and "ab" gives
        // "abab7".
        if("pad".equals(command)) {
            String text = midlet.evaluate(args[0]);
            int len = StringUtils.parseInt(midlet.evaluate(args[1]));
            String padding = midlet.evaluate(args[2]);
            while(text.length() < len) {
                text = padding + text;
            }
            return text;
        }
        return null;
    }

    /**
     * Without arguments any feature reports "true"; with a name, only bluetooth and location are
     * checked, and any other name gives "false".
     */
    public String checkFeature(String command, String[] args)
    {
        String ret = "true";
        if(args.length > 0) {
            String name = midlet.evaluate(args[0]);
            if("bluetooth".equals(name)) {
                return DeviceInfo.isBluetoothSupported() ? "true" : "false";
            }
            if("location".equals(name)) {
                return DeviceInfo.isLocationSupported() ? "true" : "false";
            }
            ret = "false";
        }
        return ret;
    }
    
    /**
     * Serializes the app name, version, platform, default time zone ID, touch support and screen
     * size into one PropertyMap string.
     */
    private String getAppInfo()
    {
        PropertyMap reg = new PropertyMap();
        reg.put("name", midlet.getAppProperty("MIDlet-Name"));
        reg.put("version", midlet.getAppProperty("MIDlet-Version"));
        reg.put("platform", DeviceInfo.getPlatform());
        reg.put("zone", TimeZone.getDefault().getID());
        reg.put("touch", DeviceInfo.getInstance().isTouchSupported() ? "true" : "false");
        reg.put("screen", DeviceInfo.getInstance().getScreenSize().toString());
        return reg.serialize();
    }
    
    /**
     * First of the three steps prcs applies to the numeric product code: shift right by one, then
     * XOR with a fixed constant.
     */
    private long scrambleCode(long code)
    {
        return ((code >> 1) ^ 0x79e0c98397L);
    }
    
    private long maskCode(long step1)
    {
        return ((step1 >> 2) * 0x03L) & 0x8bce7a49L;
    }
    
    /**
     * Halves the absolute XOR of the first two steps until it is at most 1000000, so 3000000
     * becomes 1500000 and then 750000.
     */
    private long mixCodes(long step1, long step2)
    {
        long step3 = Math.abs(step1 ^ step2);
        while(step3 > 1000000) {
            step3 = step3 >> 1;
        }
        return step3;
    }

    /**
     * Builds the product code from "1", the market code property, the app hash and a per-install
     * random code. The random part is created once, in the range 1000000 to 9999998, and stored in
     * settings so later calls reuse it. Parsing it back as a long throws if the stored value is
     * not a number.
     */
    private String getProductCode()
    {
        String marketCode = handle("p", new String[]{ Base64Decoder.decode("YXJjaGl2ZV9tYXJrZXRfY29kZQ==") });
        String appCode = Integer.toString(getAppHash());
        String start = marketCode + appCode;
        String name = Base64Decoder.decode("bWpmYWNlX3Jj");
        String currentCode = SettingsStore.getInstance().get(name);
        if(currentCode == null || currentCode.length() == 0) {
            Random rand = new Random();
            currentCode = Integer.toString(rand.nextInt(8999999) + 1000000);
            SettingsStore.getInstance().put(name, currentCode);
        }
        return "1" + start + Long.parseLong(currentCode);
    }
    
    /**
     * Sums the char codes of the midlet name, vendor, version and platform, then halves the sum
     * until it is below 9345, so 20000 becomes 10000 and then 5000. Each handle call made here
     * replaces currentArgs.
     */
    private int getAppHash()
    {
        String[] items = new String[] {
                handle("midlet", new String[]{"name"}),
                handle("midlet", new String[]{"vendor"}),
                handle("midlet", new String[]{"version"}),
                DeviceInfo.getPlatform(),
            };
        
        int sum = 0;
        for(int i = 0; i < items.length; i++) {
            sum += sumChars(items[i]);
        }
        while(sum >= 9345) {
            sum = sum >> 1;
        }
        return sum;
    }
    
    /**
     * A null string sums to 0, so a missing descriptor value adds nothing to the app hash.
     */
    private int sumChars(String s)
    {
        int sum = 0;
        if(s != null) {
            char[] chars = s.toCharArray();
            for(int i = 0; i < chars.length; i++) {
                sum += chars[i];
            }
        }
        return sum;
    }

    /**
     * Dispatches on the command name. The first chain runs from message1 to property and the
     * second from number to info. A command matched in the first chain without returning still
     * passes through the tests of the second chain and then returns null.
     */
    public String handle(String command, String[] args)
    {
        currentArgs = args;
        SettingsStore settings = SettingsStore.getInstance();
        
        if("message1".equals(command)) {
            showMessage(args);
        }
        else if("message2".equals(command)) {
            showConfirm(args);
        }
        else if("message3".equals(command)) {
            showWaitMessage(args);
        }
        else if("trace".equals(command)) {
            // Prints each evaluated argument with its index, followed by a blank line.
            for(int i = 0; i < args.length; i++) {
                System.out.println(i + ": " + midlet.evaluate(args[i]));
                System.out.println();
            }
        }
        else if("midlet".equals(command)) {
            // name, vendor and version map to the standard MIDlet descriptor keys; any other
            // evaluated value is used as a descriptor key itself.
            if(args.length > 0)
            {
                String type = argOr(0, "");
                if("name".equals(type))
                {
                    return midlet.getAppProperty("MIDlet-Name");
                }
                else if("vendor".equals(type))
                {
                    return midlet.getAppProperty("MIDlet-Vendor");
                }
                else if("version".equals(type))
                {
                    return midlet.getAppProperty("MIDlet-Version");
                }
                else
                {
                    return midlet.getAppProperty(type);
                }
            }
        }
        else if ("touchsupport".equals(command)) {
            return DeviceInfo.getInstance().isTouchSupported() ? "true" : "false";
        }
        else if("if".equals(command)) {
            if(args.length > 1) {
    		    // Compares the two evaluated values with equals, so a null first value always
    		    // takes the else branch. args[2] and args[3] are evaluated only when chosen, with
    		    // "true" and "false" as defaults.
    		    Object part1 = argOr(0, null);
    		    Object part2 = argOr(1, null);
                if(part1 != null && part1.equals(part2)) {
                    return argOr(2, "true");
                }
                return argOr(3, "false");
            }
        }
        else if ("or".equals(command)) {
            // Only the first two arguments are considered, and any evaluation error answers
            // "false".
            if(args.length > 1) {
                try {
                    Object part1 = argOr(0, null);
                    Object part2 = argOr(1, null);
                    if("true".equals(part1) || "true".equals(part2)) {
                        return "true";
                    }
                    return "false";
                }
                catch (Exception ex) {
                    return "false";
                }
            }
         }
         else if ("and".equals(command)) {
             // Stops at the first argument that does not evaluate to "true"; with no arguments it
             // returns nothing.
             if(args.length > 0) {
                 for(int i = 0; i < args.length; i++) {
                     Object part = midlet.evaluate(args[i]);
                     if(!"true".equals(part)) {
                         return "false";
                     }
                 }
                 return "true";
             }
         }
         else if ("not".equals(command)) {
             // Anything other than "true" yields "true", including no argument or a value such as
             // "yes".
             if(args.length > 0) {
                 String value = midlet.evaluate(args[0]);
                 if("true".equals(value)) {
                     return "false";
                 }
                 if("false".equals(value)) {
                     return "true";
                 }
             }
             return "true";
         }
         else if("smaller".equals(command)) {
             // All four comparison commands evaluate both sides as ints; the chosen result
             // argument is evaluated only when present, and otherwise "true" or "false" is
             // returned.
             if(args.length > 1) {
         	    int part1 = midlet.evaluateInt(args[0]);
         	    int part2 = midlet.evaluateInt(args[1]);
                 if(part1 < part2) {
                     return args.length > 2 ? midlet.evaluate(args[2]) : "true";
                 }
                 return args.length > 3 ? midlet.evaluate(args[3]) : "false";
             }
         }
         else if("esmaller".equals(command)) {
             if(args.length > 1) {
         	    int part1 = midlet.evaluateInt(args[0]);
         	    int part2 = midlet.evaluateInt(args[1]);
                 if(part1 <= part2) {
                     return args.length > 2 ? midlet.evaluate(args[2]) : "true";
                 }
                 return args.length > 3 ? midlet.evaluate(args[3]) : "false";
             }
    	 }
    	 else if("larger".equals(command)) {
             if(args.length > 1) {
         	    int part1 = midlet.evaluateInt(args[0]);
         	    int part2 = midlet.evaluateInt(args[1]);
                 if(part1 > part2) {
                     return args.length > 2 ? midlet.evaluate(args[2]) : "true";
                 }
                 return args.length > 3 ? midlet.evaluate(args[3]) : "false";
             }
         }
    	 else if("elarger".equals(command)) {
             if(args.length > 1) {
         	    int part1 = midlet.evaluateInt(args[0]);
         	    int part2 = midlet.evaluateInt(args[1]);
                 if(part1 >= part2) {
                     return args.length > 2 ? midlet.evaluate(args[2]) : "true";
                 }
                 return args.length > 3 ? midlet.evaluate(args[3]) : "false";
             }
     	 }
    	 else if("size".equals(command)) {
             // Classifies by width plus height: up to 396 is small and above 560 is large; 176x208
             // sums to 384 and is small, while 240x320 sums to 560 and is medium.
             int w = midlet.getCurrentDisplayable().getWidth();
             int h = midlet.getCurrentDisplayable().getHeight();
             if(w + h <= 396) {
                 return "small";
             }
             else if(w + h > 560) {
                 return "large";
             }
             return "medium";
        }
    	 else if("size-width".equals(command)) {
             // A width under 240 is small and 360 or more is large; size-height applies 320 and
             // 480 the same way.
             int w = midlet.getCurrentDisplayable().getWidth();
             if(w < 240) {
                 return "small";
             }
             else if(w >= 360) {
                 return "large";
             }
             return "medium";
    	 }
    	 else if("size-height".equals(command)) {
             int h = midlet.getCurrentDisplayable().getHeight();
             if(h < 320) {
                 return "small";
             }
             else if(h >= 480) {
                 return "large";
             }
             return "medium";
    	 }
    	 else if(command.startsWith("str_")) {
    	     return strCommand(command, args);
    	 }
    	 else if("content_len".equals(command)) {
             return getContentLength(args);
    	 }
    	 else if("bundle".equals(command)) {
             // With a second argument, the key is prefix, dot, name, read directly from settings:
             // name "title" with prefix "fa" reads "fa.title". Otherwise the localized text for
             // the name is returned.
             if(args.length > 0) {
                 String name = midlet.evaluate(args[0]);
                 if(args.length > 1) {
                     return settings.get(midlet.evaluate(args[1]) + "." + name);
                 }
                 return settings.getText(name);
             }
    	 }
    	 else if("psave".equals(command)) {
             settings.save();
         }
         else if("property".equals(command)
                 || "p".equals(command)) {
             String name = midlet.evaluate(args[0]);
             // Names starting with archive_ are read-only lookups: the prefix is stripped, the
             // first archive holding the property wins, and an empty string is returned when none
             // does.
             if(name.startsWith("archive_")) {
                 name = name.substring(8);
                 Archive[] archives = SookhteDamanam.instance.getArchives();
                 if(archives != null) {
                     for(int i = 0; i < archives.length; i++) {
                         String value = archives[i].getProperty(name);
                         if(value != null) {
                             return value;
                         }
                     }
                 }
                 return "";
             }
             else {
                 // A value in args[1] is stored when the property is unset, when no third argument
                 // is given, or when args[2] is literally "true"; args[2] is compared unevaluated.
                 // The stored value, or an empty string, is returned either way.
                 if(args.length > 1) {
                     String current = settings.get(name);
                     if(current == null || args.length < 3 || "true".equals(args[2])) {
                         String value = midlet.evaluate(args[1]);
                         settings.put(name, value);
                     }
                 }
                 String value = settings.get(name);
                 return value == null ? "" : value;
             }
         }
       // number
         if("number".equals(command)) {
         	return StringUtils.normalizeNumber(midlet.evaluate(args[0]));
         }
        // add
         else if("add".equals(command)) {
             // Needs at least two arguments; an argument whose parse throws is skipped and adds
             // nothing to the sum.
             if(args.length > 1) {
         	    int no = 0;
                 for(int i = 0; i < args.length; i++) {
                     try {
                         no += StringUtils.parseInt(midlet.evaluate(args[i]));
                     }
                     catch (Exception ex) {
                     }
                 }
                 return Integer.toString(no);
             }
        }
         else if("rand".equals(command)) {
            Random rand = new Random();
            // Returns a number from start up to, but not including, the end argument, so 5 and 10
            // give 5 to 9; nextInt needs the end to be greater than the start. Without an end, the
            // range runs to Integer.MAX_VALUE.
            int start = args.length > 0 ? StringUtils.parseInt(SookhteDamanam.instance.evaluate(args[0])) : 0;
            if(args.length > 1) {
                return Integer.toString(start + rand.nextInt(StringUtils.parseInt(SookhteDamanam.instance.evaluate(args[1])) - start));
            }
            else {
                return Integer.toString(start + rand.nextInt(Integer.MAX_VALUE - start));
            }
        }
        // now
         else if("now".equals(command)) {
             DateFormatter format = new DateFormatter();
             return format.format(new Date());
    	 }
    	 
    	 else if("currentpagetext".equals(command)) {
    	     // Collects the current page's plain text only when the page is a TransferFlow; the
    	     // evaluated args[0] is passed on, or null when absent.
    	     Object o = SookhteDamanam.instance.getMainScreen().getCurrentPage();
    	     if(o != null && o instanceof TransferFlow) {
    	         return ((TransferFlow)o).collectPlainText(argOr(0, null));
    	     }
    	     else {
    	         return "";
    	     }
    	 }
    	 else if("ispast".equals(command)) {
    	     // True when the evaluated date, parsed by DateFormatter, lies before the current
    	     // time; a parse failure is logged and returns null, as does a missing argument.
    	     if(args.length > 0) {
    	         try {
    	             String dateString = midlet.evaluate(args[0]);
        	         DateFormatter format = new DateFormatter();
        	         Date date = format.parse(dateString);
        	         return new Date().getTime() > date.getTime() ? "true" : "false";
    	         }
    	         catch (Exception ex) {
                     Logger.log("StandardCommnads", null, ex);
                     return null;
                 }
    	     }
    	 }
        else if("thread".equals(command)) {
            // args[0] runs unevaluated on a new thread and handle returns at once; errors are only
            // logged.
            final String action = args[0];
            new Thread(new Runnable() {
                
                public void run()
                {
                    try {
                        midlet.execute(action);
                    }
                    catch (Exception ex) {
                        Logger.log("StandardCommnads", null, ex);
                    }
                }
            }).start();
        }
        else if("prcs".equals(command)) {
            // With no market code property set, the check passes as "true". Otherwise the product
            // code goes through scrambleCode, maskCode and mixCodes, and the result must equal the
            // numeric value of the evaluated args[0]. Any failure, or a missing argument, gives
            // "false".
            String marketCode = handle("p", new String[]{ Base64Decoder.decode("YXJjaGl2ZV9tYXJrZXRfY29kZQ==") });
            if(marketCode == null || marketCode.length() == 0) {
                return "true";
            }
            if(args.length > 0) {
                try {
                    String s = midlet.evaluate(args[0]);
                    
                    long user = Long.parseLong(getProductCode());
                    long step1 = scrambleCode(user);
                    long step2 = maskCode(user);
                    long step3 = mixCodes(step1, step2);
                    long hashCode = Long.parseLong(StringUtils.normalizeNumber(s));
                    return (step3 == hashCode) ? "true" : "false";
                }
                catch (Exception ex) {
                    return "false";
                }
            }
            return "false";
        }
        else if("prc".equals(command)) {
            return getProductCode();
        }
        else if("info".equals(command)) {
            return getAppInfo();
        }
        return null;
    }
}
