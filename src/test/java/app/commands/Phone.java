/*
 * Test helper that starts the MIDlet once per JVM in the headless emulator. It then reaches the
 * running app through its static instance to run actions, paint, press keys, wait and go back.
 */
package app.commands;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ketabche.SookhteDamanam;

/** Starts the MIDlet once, in MicroEmulator's headless mode, with the built JAD and JAR */
class Phone {
    /**
     * The emulator's file system root: the app's "/c/..." paths map to files under it.
     */
    static final File FILES = new File(System.getProperty("user.home"), ".microemulator/filesystem");

    static Widget startPage;

    static SookhteDamanam start() throws Exception {
        if (SookhteDamanam.instance == null) {
            new File(FILES, ".self").mkdirs();
            new File(FILES, "c").mkdirs();
            // Puts the built JAR in the ".self" folder so that the app's "/.self/" path opens it.
            Files.copy(new File("target/ketabche.jar").toPath(), new File(FILES, ".self/ketabche.jar").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // Record stores are kept in memory, so settings last only for this JVM.
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
                    "org.microemu.cldc.file.FileSystem", "--propertiesjad", "target/ketabche.jad",
                    "ketabche.SookhteDamanam" });
            // Returns once the start page is up, or when the wait's time limit runs out.
            waitFor(() -> SookhteDamanam.instance != null && page() != null
                    && SookhteDamanam.instance.getCurrentDisplayable() != null);
            startPage = page();
        }
        return SookhteDamanam.instance;
    }

    static String run(String action) {
        return SookhteDamanam.instance.execute(action);
    }

    static MainScreen screen() {
        return SookhteDamanam.instance.getMainScreen();
    }

    static Widget page() {
        return screen().getCurrentPage();
    }

    /** paints on the emulator's own thread, as a phone does */
    static void paint() throws Exception {
        screen().repaint();
        screen().serviceRepaints();
        // The pause lets the paint finish before the test reads layout or scroll values.
        Thread.sleep(300);
    }

    static void key(int keyCode) throws Exception {
        screen().keyPressed(keyCode);
        paint();
    }

    static int game(int action) {
        return screen().getKeyCode(action);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Polls every 100 ms for about 30 s and returns without failing; callers assert
        // afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    static void backTo(Widget page) {
        // Each c:back drops one page, so the loop relies on the page being on the way back.
        while (page() != page) {
            run("c:back");
        }
    }
}
