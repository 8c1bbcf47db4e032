package app.commands;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ketabche.SookhteDamanam;

/** Starts the MIDlet once, in MicroEmulator's headless mode, with the built JAD and JAR */
class Phone {
    static SookhteDamanam start() throws Exception {
        if (SookhteDamanam.instance == null) {
            File self = new File(System.getProperty("user.home"), ".microemulator/filesystem/.self");
            self.mkdirs();
            Files.copy(new File("target/ketabche.jar").toPath(), new File(self, "ketabche.jar").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--impl",
                    "org.microemu.cldc.file.FileSystem", "--propertiesjad", "target/ketabche.jad",
                    "ketabche.SookhteDamanam" });
            for (int i = 0; i < 100 && (SookhteDamanam.instance == null || page() == null); i++) {
                Thread.sleep(100);
            }
        }
        return SookhteDamanam.instance;
    }

    static Widget page() {
        return SookhteDamanam.instance.getMainScreen().getCurrentPage();
    }

    static void paint() {
        MainScreen screen = SookhteDamanam.instance.getMainScreen();
        screen.repaint();
        screen.serviceRepaints();
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
        }
    }

    static void key(int keyCode) throws Exception {
        SookhteDamanam.instance.getMainScreen().keyPressed(keyCode);
        Thread.sleep(200);
    }
}
