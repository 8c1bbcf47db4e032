/*
 * A progress row for one Bluetooth device that, when activated, sends its owner's list of items to
 * the device over OBEX on a background thread. onAction registers the widget with its owner,
 * switches state to 1 and starts run. run connects, PUTs each item in turn and reports progress
 * through updateProgress, then unregisters from the owner whether the transfer succeeded or
 * failed. The state field drives the status text and also refuses a second send while one is
 * running. resolveName fills in the device's friendly name for the label, at most once per second.
 */
package app.commands;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import ketabche.SookhteDamanam;

public class SenderWidget extends ProgressWidget
        implements ActionListener, Runnable {

    /**
     * Supplies the items to send and the listener, and tracks running senders through
     * registerSender and unregister.
     */
    BluetoothSearchWidget owner;
    RemoteDevice device;
    /**
     * Time of the last friendly-name attempt, used by resolveName to retry at most once per
     * second.
     */
    long lastNameLookup;

    /**
     * Friendly name once resolved; while it is null the label falls back to the Bluetooth address.
     */
    String name = null;
    /**
     * Transfer state: 0 reset, 1 sending, 2 succeeded, 3 failed; updateProgress changes it and
     * onAction reads it to refuse a second start.
     */
    int state = 0;
    /**
     * Connection string handed to Connector.open in run.
     */
    String obexAddress = null;

    public SenderWidget(BluetoothSearchWidget owner,
                        RemoteDevice remoteDevice, String obexAddress) {
        super();
        this.owner = owner;
        this.device = remoteDevice;
        this.obexAddress = obexAddress;
        setLabel(remoteDevice.getBluetoothAddress());
        addActionListener(this);
    }

    /**
     * Status text and the bar are reset only when the state changes, so repeated calls in state 1
     * just move the bar. Entering state 1 shares the success branch and briefly sets 100, but the
     * percent check below overrides it at once, so onAction's call leaves the bar at 0.
     */
    public void updateProgress(int state, int percent, String text) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case 0:
                    this.status = "";
                    setProgress(0);
                    break;
                case 1:
                case 2:
                    this.status = "PROCESS-SUCCESS";
                    setProgress(100);
                    break;
                case 3:
                    this.status = "PROCESS-FAIL";
                    setProgress(100);
                    break;
                default:
                    break;
            }
            repaint();
        }
        // Only the sending state takes the caller's percent; states 2 and 3 stay at 100.
        if (state == 1) {
            setProgress(percent);
        }
        // The label becomes the resolved name, or else the address, plus the text, e.g. the name
        // followed by " 45%".
        if (text != null) {
            if (name != null) {
                setLabel(name + " " + text);
            } else if (device != null) {
                setLabel(device.getBluetoothAddress() + " " + text);
            } else {
                setLabel(text);
            }
        }
        repaint();
    }

    /**
     * Runs on the thread started by onAction. Any exception from connecting, opening a file or a
     * non-OK response ends the whole batch in the catch block, so items after a failure are not
     * sent.
     */
    public void run() {
        ClientSession con = null;
        try {
            con = (ClientSession) Connector.open(obexAddress);

            HeaderSet hs = con.createHeaderSet();

            // The empty connect header set is kept for disconnect; any response other than OK
            // jumps to the failure path.
            HeaderSet connStatus = con.connect(hs);
            if (ResponseCodes.OBEX_HTTP_OK == connStatus.getResponseCode()) {
                Vector contents = owner.getContents();
                for (int j = 0; j < contents.size(); j++) {
                    TransferItem content = (TransferItem) contents.elementAt(j);
                    InputStream in = null;
                    // Items with a path are read from that file; an item without one sends the
                    // application archive below. A missing stream is turned into an exception so
                    // it is logged here and then reported by the outer catch.
                    if (content.getPath() != null) {
                        try {
                            in = new LocalFile(content.getPath())
                                    .openInputStream();
                            if (in == null) {
                                throw new Exception();
                            }
                        } catch (Exception ex) {
                            Logger.log("SenderWidget", null, ex);
                            throw ex;
                        }
                    }

                    HeaderSet header = con.createHeaderSet();
                    header.setHeader(HeaderSet.NAME, content.getName());

                    if (content.getDescription() != null) {
                        header.setHeader(HeaderSet.DESCRIPTION,
                                content.getDescription());
                    }
                    if (content.getType() != null) {
                        header.setHeader(HeaderSet.TYPE,
                                content.getType());
                    }
                    // LENGTH is sent only for a positive size; the same check below chooses
                    // percent or KB progress.
                    if (content.getSize() > 0) {
                        header.setHeader(HeaderSet.LENGTH,
                                new Long(content.getSize()));
                    }
                    Operation op = con.put(header);
                    OutputStream out = op.openOutputStream();

                    // The manifest is written first and skipped in the loop, so it appears exactly
                    // once, at the head of the archive.
                    if (in == null) {
                        // no file path: send the application's own archive
                        int count = 0;
                        JarWriter jar = new JarWriter(out);
                        ArchiveReader self =
                                new ArchiveReader(
                                new LocalFile("/.self/"), new ArchiveFilter());
                        InputStream mIn = self.openEntry("META-INF/MANIFEST.MF");
                        byte[] mdata = UrlResource.read(mIn);
                        jar.writeEntry("META-INF/MANIFEST.MF", mdata);
                        out.flush();

                        Enumeration e = self.entries();
                        while (e.hasMoreElements()) {
                            String path = e.nextElement().toString();
                            if (path.equals("META-INF/MANIFEST.MF")) {
                                continue;
                            }
                            InputStream dataIn = self.openEntry(path);
                            // An entry whose stream reports nothing available is read instead from
                            // the class-path resource of the same name.
                            if (dataIn.available() == 0) {
                                dataIn = getClass()
                                        .getResourceAsStream("/" + path);
                            }

                            byte data[] = UrlResource.read(dataIn);
                            jar.writeEntry(path, data);
                            out.flush();

                            count += data.length;
                            // The archive size is unknown, so the bar advances 10 per entry and
                            // wraps: from 95 it goes to 105, then to 5.
                            int percent = getProgress() + 10;
                            if (percent > 100) {
                                percent -= 100;
                            }
                            // The label shows bytes divided by 1000, e.g. 12345 bytes give "12KB".
                            updateProgress(
                                    1, percent, (count / 1000) + "KB");
                        }
                        jar.finish();
                    } else {
                        int count = 0;
                        // Copies in 5 KB chunks; size is reused as the count of bytes read, and
                        // the loop ends when read returns -1 or 0.
                        int size = 5 * 1024;
                        byte[] buffer = new byte[size];
                        while ((size = in.read(buffer)) > 0) {
                            out.write(buffer, 0, size);
                            count += size;
                            if (content.getSize() > 0) {
                                // E.g. 2560 bytes read of 10240 gives 25, shown as "25%".
                                int percent =
                                        100 * count / content.getSize();
                                updateProgress(
                                        1, percent, percent + "%");
                            } else {
                                updateProgress(
                                        1, 100, (count / 1000) + "KB");
                            }
                        }
                        in.close();
                    }
                    out.flush();
                    out.close();
                    // The response code is checked only after the output stream is flushed and
                    // closed; a non-OK code aborts the remaining items.
                    if (op.getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
                        throw new Exception();
                    }
                    op.close();

                    // The listener is told once per item, after that item's PUT was acknowledged.
                    if (owner.getListener() != null) {
                        owner.getListener().onItemSent(content);
                    }
                }

                // Disconnect failures are ignored, since every item has already been acknowledged.
                try {
                    con.disconnect(hs);
                } catch (Exception ex) {
                }

            } else {
                throw new Exception();
            }
            updateProgress(2, 100, "send!");
        } catch (Exception ex) {
            Logger.log("SenderWidget", "Error in sending", ex);

            // An exception without a message falls back to the localized "error" text before being
            // passed on with the fixed prefix. A failure of that call is swallowed so the state
            // and listener updates below still run.
            String message = ex.getMessage();
            if (message == null) {
                message = SettingsStore.getInstance().getText("error");
            }
            try {
                SookhteDamanam.instance.execute(
                        "c:message1:" + message);
            } catch (Exception ex2) {
            }
            updateProgress(3, 100, "error!");

            if (owner.getListener() != null) {
                owner.getListener().onFailure(ex);
            }
        } finally {
            // Closed in finally so the connection is released on both paths; close errors are
            // ignored.
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                }
            }
        }
        // Reached after success or a caught failure, removing this sender from the owner's
        // registry.
        owner.unregister(this);
    }

    public void resolveName() {
        super.resolveName();
        // The name is looked up only while unknown, and at most once per 1000 ms since this may be
        // called repeatedly. Passing false lets the Bluetooth stack answer from its cache instead
        // of always querying the device.
        if (name == null && System.currentTimeMillis() - lastNameLookup > 1000L) {
            lastNameLookup = System.currentTimeMillis();
            try {
                name = device.getFriendlyName(false);
                setLabel(name);
            } catch (Exception ex) {
                Logger.log("SenderWidget", null, ex);
            }
        }
    }

    public void onAction(ActionEvent actionEvent) {
        // Ignored while a transfer runs, so a second tap cannot start a parallel thread on the
        // same widget.
        if (state == 1) {
            return;
        }
        owner.registerSender(this);
        updateProgress(1, 0, "sending...");
        new Thread(this).start();
    }
}
