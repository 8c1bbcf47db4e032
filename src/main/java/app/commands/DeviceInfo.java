/*
 * Reports device capabilities. The static checks probe the optional Bluetooth and location APIs by
 * loading a class by name. The instance methods read touch support and screen size from the
 * MIDlet's main screen. One shared instance is created on the first getInstance call.
 */
package app.commands;

import ketabche.SookhteDamanam;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static boolean isBluetoothSupported() {
        return hasClass("javax.bluetooth.LocalDevice");
    }

    public static boolean isLocationSupported() {
        return hasClass("javax.microedition.location.LocationProvider");
    }

    public static String getPlatform() {
        return System.getProperty("microedition.platform");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable ex) {
            // Any Throwable, such as a missing class or a link error, counts as the API being
            // absent.
            return false;
        }
    }

    public boolean isTouchSupported() {
        return SookhteDamanam.instance.getMainScreen().hasPointerEvents();
    }

    public String getScreenSize() {
        MainScreen screen = SookhteDamanam.instance.getMainScreen();
        return screen.getWidth() + "x" + screen.getHeight();
    }
}
