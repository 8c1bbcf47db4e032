/*
 * Reads a style's icon, background colour and direction from the shared SettingsStore; each lookup
 * returns null when its setting is absent.
 */
package app.commands;

import javax.microedition.lcdui.Image;

/** The look of a style NAME, from the settings style.NAME.icon ("/image.png,index"), .background (hex) and .direction (1 is right to left) */
public class StyleSource {
    private SettingsStore settings = SettingsStore.getInstance();

    public IconEntry getIcon(String style) {
        String value = settings.get("style." + style + ".icon");
        if (value == null) {
            return null;
        }
        IconEntry icon = new IconEntry();
        int comma = value.indexOf(',');
        try {
            // Without a comma the whole value is the image path and the frame index stays 0.
            icon.image = Image.createImage(comma < 0 ? value : value.substring(0, comma));
            icon.index = comma < 0 ? 0 : StringUtils.parseInt(value.substring(comma + 1));
        } catch (Exception ex) {
            Logger.log("StyleSource", value, ex);
        }
        return icon;
    }

    public Integer getBackgroundColor(String style) {
        return number("style." + style + ".background", 16);
    }

    public Integer getDirection(String style) {
        return number("style." + style + ".direction", 10);
    }

    private Integer number(String name, int radix) {
        String value = settings.get(name);
        // Unset gives null; a malformed value throws NumberFormatException here; "FFEECC" in radix
        // 16 gives 0xFFEECC.
        return value == null ? null : new Integer(Integer.parseInt(value, radix));
    }
}
