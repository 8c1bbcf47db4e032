/*
 * Runs the app's Bluetooth send in the emulator against a receiving phone in a child process. It
 * covers sending the app's own JAR, sending listed files with their success and failure actions,
 * and a receiver that refuses. A third test checks that JarWriter's output reads back both with
 * the JDK's ZipFile and with ArchiveReader. start must run before any test, because sendAll needs
 * the radio server, the receiver and the started MIDlet.
 */
package app.commands;

import static app.commands.Phone.run;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sends to the receiving-phone stand-in, which runs with the emulated radio's server in child processes */
public class BluetoothTest {
    /**
     * The receiver writes each object here, and it refuses connections while this folder is
     * missing.
     */
    private static final File RECEIVED = new File("target/received-test");
    private static Process server;
    private static Process receiver;

    @BeforeClass
    public static void start() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        String cp = System.getProperty("java.class.path");
        String port = System.getProperty("bluecove.emu.rmiRegistryPort");
        // The radio server listens on the port the build puts in a system property, and the
        // receiver is pointed at that same port.
        server = new ProcessBuilder(java, "-cp", cp, "com.intel.bluetooth.emu.EmuServer", "--port", port)
                .inheritIO().start();
        // Fixed pauses give the server, then the receiver, time to start listening before the next
        // step connects.
        Thread.sleep(2000);
        receiver = new ProcessBuilder(java, "-cp", cp, "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryHost=localhost", "-Dbluecove.emu.rmiRegistryPort=" + port,
                "ReceivingPhone", RECEIVED.getPath()).inheritIO().start();
        Thread.sleep(2000);
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        receiver.destroy();
        server.destroy();
    }

    /** checks each item of the list page, sends them to the first phone found; gives the sender */
    private static SenderWidget sendAll() throws Exception {
        // Activates each leading button to check its item; the item second from the end starts the
        // send.
        FlowWidget list = ((TransferFlow) Phone.page()).getFlow();
        for (int i = 0; list.get(i) instanceof ButtonWidget; i++) {
            list.get(i).activate();
        }
        list.get(list.size() - 2).activate();
        FlowWidget search = ((BluetoothSearchWidget) Phone.page()).getFlow();
        // The first item starts the search, and a found phone appears as the third item.
        search.get(0).activate();
        Phone.waitFor(() -> search.size() > 2);
        SenderWidget sender = (SenderWidget) search.get(2);
        sender.activate();
        // States above 1 are final: the tests expect 2 when everything went through and 3 when
        // something failed. waitFor gives up after about 30 s without failing, so the asserts on
        // state catch a hang.
        Phone.waitFor(() -> sender.state > 1);
        return sender;
    }

    @Test
    public void sendsTheAppItselfAsAJar() throws Exception {
        // With an empty SOURCE, the item sent is the app's own JAR.
        run("w:bluetooth::true");
        assertEquals(2, sendAll().state);
        try (ZipFile sent = new ZipFile(new File(RECEIVED, "Ketabche.jar"));
                ZipFile own = new ZipFile("target/ketabche.jar")) {
            // The manifest must come first, and the sent JAR must hold exactly the built JAR's
            // files, byte for byte, with no folder entries.
            assertEquals("META-INF/MANIFEST.MF", sent.entries().nextElement().getName());
            int files = 0;
            for (Enumeration<? extends ZipEntry> e = own.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    files++;
                    assertArrayEquals(own.getInputStream(entry).readAllBytes(),
                            sent.getInputStream(sent.getEntry(entry.getName())).readAllBytes());
                }
            }
            assertEquals(files, sent.size());
        }
    }

    @Test
    public void sendsListedFilesAndRunsTheirActions() throws Exception {
        File note = new File(Phone.FILES, "c/ketabche/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "a note".getBytes());
        // Each '\:' in the action keeps a colon inside one part, so the last two parts are the
        // actions "c:p:sent:yes" and "c:p:failed:yes".
        run("w:bluetooth:/files.xml:true:c\\:p\\:sent\\:yes:c\\:p\\:failed\\:yes");
        assertEquals(2, sendAll().state);
        assertEquals("a note", new String(Files.readAllBytes(new File(RECEIVED, "note.txt").toPath())));
        assertEquals("yes", run("c:p:sent"));
        // A property never put reads as empty, so the failure action did not run.
        assertEquals("", run("c:p:failed"));

        note.delete();
        run("w:bluetooth:/files.xml:true:c\\:p\\:sent\\:again:c\\:p\\:failed\\:yes");
        // With the listed file gone the send fails: the failure action runs and the success action
        // does not, so sent keeps "yes".
        assertEquals(3, sendAll().state);
        assertEquals("yes", run("c:p:failed"));
        assertEquals("yes", run("c:p:sent"));

        Files.write(note.toPath(), "a note".getBytes());
        File away = new File("target/received-away");
        // Moving the folder makes the receiver refuse the connection; the finally block puts it
        // back for later tests.
        assertTrue(RECEIVED.renameTo(away));
        run("w:bluetooth:/files.xml:true:c\\:p\\:sent\\:refused:c\\:p\\:failed\\:refused");
        try {
            assertEquals(3, sendAll().state);
        } finally {
            away.renameTo(RECEIVED);
        }
        assertEquals("refused", run("c:p:failed"));
        assertEquals("yes", run("c:p:sent"));
    }

    @Test
    public void jarWriterAndArchiveReaderAgree() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarWriter jar = new JarWriter(bytes);
        jar.writeEntry("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes());
        // The byte 200 checks that values above 127 survive the writer and both readers.
        jar.writeEntry("a/b.txt", new byte[] { 1, 2, (byte) 200 });
        jar.finish();
        File written = new File(Phone.FILES, "c/written.jar");
        Files.write(written.toPath(), bytes.toByteArray());
        try (ZipFile zip = new ZipFile(written)) {
            assertArrayEquals(new byte[] { 1, 2, (byte) 200 }, zip.getInputStream(zip.getEntry("a/b.txt")).readAllBytes());
        }
        ArchiveReader reader = new ArchiveReader(new LocalFile("/c/written.jar"), new ArchiveFilter());
        Enumeration names = reader.entries();
        assertEquals("META-INF/MANIFEST.MF", names.nextElement());
        assertEquals("a/b.txt", names.nextElement());
        assertEquals(3, reader.openEntry("a/b.txt").available());

        // ZipOutputStream deflates entries by default, and "dir/" is a folder entry that
        // ArchiveFilter drops.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Phone.FILES, "c/deflated.zip")))) {
            zip.putNextEntry(new ZipEntry("dir/"));
            zip.putNextEntry(new ZipEntry("packed.txt"));
            zip.write("packed".getBytes());
        }
        reader = new ArchiveReader(new LocalFile("file:///c/deflated.zip"), new ArchiveFilter());
        names = reader.entries();
        assertEquals("packed.txt", names.nextElement());
        assertFalse(names.hasMoreElements());
        // The test expects no bytes to be available from the deflated entry.
        assertEquals(0, reader.openEntry("packed.txt").available());
    }
}
