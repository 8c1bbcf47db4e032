/*
 * STAND-IN for the other phone, the one that receives what Ketabche sends over Bluetooth.
 * It is not part of the app: it joins the emulated radio of BlueCove's emulator (start it with
 * -Dbluecove.stack=emulator and the emulator server's host and port), is discoverable, offers
 * OBEX Object Push (UUID 0x1105), writes each object it receives into a folder (the first argument,
 * "received" when none) and prints "received NAME SIZE". While that folder is missing it refuses connections.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class ReceivingPhone extends ServerRequestHandler {
    private final File folder;

    ReceivingPhone(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "received");
        folder.mkdirs();
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        SessionNotifier notifier = (SessionNotifier) Connector.open(
                "btgoep://localhost:" + new UUID(0x1105) + ";name=OBEX Object Push");
        System.out.println("ready " + LocalDevice.getLocalDevice().getBluetoothAddress());
        while (true) {
            notifier.acceptAndOpen(new ReceivingPhone(folder));
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        return folder.isDirectory() ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_UNAVAILABLE;
    }

    public int onPut(Operation op) {
        try {
            HeaderSet headers = op.getReceivedHeaders();
            String name = new File(String.valueOf(headers.getHeader(HeaderSet.NAME))).getName();
            long size = 0;
            try (InputStream in = op.openInputStream();
                    OutputStream out = new FileOutputStream(new File(folder, name))) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
            }
            op.close();
            System.out.println("received " + name + " " + size);
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (Exception ex) {
            System.out.println("failed " + ex);
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }
}
