/*
 * Lets the user search for nearby Bluetooth devices and lists each device whose service search
 * yields an address as a sender entry in this flow. Activating the search item calls startSearch.
 * It refuses to start while a search is running, clears earlier results, and then runs a device
 * inquiry followed by one service search per found device on a background thread. The found
 * devices and their address strings go to showResults, which builds a SenderWidget for each one.
 * The searching flag, the senders vector guarded by lock, and the single status MessageBox are
 * shared between the UI side and that thread.
 */
package app.commands;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;

import ketabche.SookhteDamanam;

public class BluetoothSearchWidget extends TransferFlow
{
    private SettingsStore settings = SettingsStore.getInstance();
    private SelectItem searchCommand;
    private MessageBox messageBox;
    private Vector contents;
    private Vector senders = new Vector(7);
    
    /**
     * Volatile because the UI thread reads it in startSearch while the searcher thread clears it
     * when it finishes or fails.
     */
    private volatile boolean searching = false;
    private final Object lock = new Object();
    /**
     * Both stay null if the constructor cannot obtain the local device; a later search then fails
     * at startInquiry and takes the inquiry error path in the searcher thread.
     */
    private DiscoveryAgent discoveryAgent = null;
    private LocalDevice localDevice = null;

    private SearchListener listener;
    
    public BluetoothSearchWidget(Vector contents)
    {
        this.contents = contents;
        searchCommand = this.addSelectItem(settings.getText("search"), "search");
        searchCommand.addActionListener(new ActionListener() {

            public void onAction(ActionEvent actionEvent)
            {
                startSearch();
            }
        });
        
        try {
            localDevice = LocalDevice.getLocalDevice();
            discoveryAgent = localDevice.getDiscoveryAgent();
        }
        catch (Exception ex) {
            Logger.log("BluetoothSender", "Error in prapering device", ex);
        }
        
        // The capacity of senders follows the platform's maximum number of connected devices; a
        // missing or non-numeric property leaves the default of 1, and the new vector replaces the
        // one created at the field.
        int transferMax = 1;
        try {
            transferMax = Integer.parseInt(LocalDevice.getProperty("bluetooth.connected.devices.max")); 
        }
        catch (Exception ex) {
        }
        senders = new Vector(transferMax);
    }
    
    private void startSearch() 
    {
        if(searching) {
            setMessage("In search!", 3);
            return;
        }
        // While any sender is registered, a new inquiry is allowed only if the platform reports
        // that inquiry is supported during active connections.
        if(!senders.isEmpty()) {
            if(!"true".equals(LocalDevice.getProperty("bluetooth.connected.inquiry"))) {
                setMessage("Not search!", 3);
                return;
            }
        }
        searching = true;
        
        // The wait message gets -1 as its duration and stays until showResults or an error message
        // replaces it.
        setMessage(settings.getText("pleasewait") + "...", -1);

        // remove old ones
        int i = this.getFlow().size()-1;
        // Walks from the last index down to 1 so removals do not shift the indices still to visit;
        // the entry at index 0 is kept, and a flow with one entry is left as is.
        while(i > 0) {
            getFlow().remove(getFlow().get(i));
            i--;
        }

        Thread searcher = new Thread() {
            
            public void run()
            { 
                try {

                    // Perform inquery
                    InquiryListener inquiryListener = new InquiryListener();
                    // The monitor is taken before startInquiry, so a notify that synchronizes on
                    // the listener cannot run before wait() releases it; the thread then sleeps
                    // until the listener is notified.
                    synchronized(inquiryListener) {
                        try {
                            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, inquiryListener);
                            inquiryListener.wait();
                        }
                        catch (Exception ex) {
                            Logger.log("BluetoothSender", "Error in Inquiry", ex);
                            showResults(null);
                            searching = false;
                            return;
                        }
                    }
                        
                    // The service search asks for the single UUID in uuidSet and requests
                    // attribute 0x100 from matching records.
                    UUID[] uuidSet = new UUID[1];
                    uuidSet[0] = new UUID(0x1105L);
                    int[] attrSet = new int[] { 0x100 };
                    
                    // Maps each RemoteDevice to the address its service search produced; devices
                    // with no address, or whose search throws, are left out.
                    final Hashtable hashtable = new Hashtable(inquiryListener.devices.size());
                    Enumeration e = inquiryListener.devices.elements();
                    while(e.hasMoreElements()) {
                        RemoteDevice remoteDevice = (RemoteDevice)e.nextElement();
                        String obexAddress = null;
                        ServiceListener serviceListener = new ServiceListener();
                        synchronized(serviceListener) {
                            try {
                                discoveryAgent.searchServices(attrSet, uuidSet, remoteDevice, serviceListener);
                                serviceListener.wait();
                                obexAddress = serviceListener.getObexAddress();
                            }
                            catch (Exception ex) {
                                Logger.log("BluetoothSender", "Error happen in inquiry service", ex);
                                // A failed service search skips only this device; the remaining
                                // devices are still searched.
                                continue;
                            }
                        }
                        if(obexAddress != null) {
                            hashtable.put(remoteDevice, obexAddress);
                        }
                    }
                    showResults(hashtable);
                    searching = false;
                }
                catch (Exception ex) {
                    searching = false;
                    setMessage("error in search " + ex.getMessage(), 5);
                    if(listener != null) {
                        listener.onException(ex);
                    }
                }
            }
        };
        searcher.start();
    }
    
    public void setListener(SearchListener listener)
    {
        this.listener = listener;
    }
    
    public SearchListener getListener()
    {
        return listener;
    }
    
    /**
     * addSender and registerSender both append under lock, and the vector keeps duplicates, so a
     * sender added twice needs two unregister calls, each removing one occurrence.
     */
    void addSender(SenderWidget sender)
    {
        synchronized (lock) {
            senders.addElement(sender);
        }
    }
    
    void registerSender(SenderWidget sender)
    {
        synchronized (lock) {
            senders.addElement(sender);
        }
    }

    void unregister(SenderWidget sender)
    {
        synchronized (lock) {
            senders.removeElement(sender);
        }
    }

    /**
     * @return the contents
     */
    public Vector getContents()
    {
        return contents;
    }
    
    /**
     * Adds a MessageWidget first and then one SenderWidget per map entry, in the Hashtable's
     * enumeration order rather than discovery order; a null map adds only the MessageWidget.
     * Clearing the message at the end closes the wait message shown by startSearch.
     */
    private void showResults(Hashtable hashtable)
    {
        this.getFlow().add(new MessageWidget(2));
        
        if(hashtable != null)
        {
            Enumeration e = hashtable.keys();
            while(e.hasMoreElements()) {
                RemoteDevice r = (RemoteDevice) e.nextElement();
                SenderWidget sender = new SenderWidget(this, r, hashtable.get(r).toString());
                this.getFlow().add(sender);
            }
        }
        setMessage(null, -1);
    }
    
    /**
     * Keeps at most one box open: any current box is closed first, and a null text only closes it.
     * time is in seconds, so 3 becomes 3000 ms; the -1 used for the wait message becomes -1000,
     * whose meaning is left to MessageBox.
     */
    private void setMessage(String text, int time)
    {
        if(messageBox != null) {
            messageBox.close();
            messageBox = null;
        }
        if(text != null) {
            messageBox = new MessageBox(text, 1000 * time);
            messageBox.show(SookhteDamanam.instance.getMainScreen());
        }
    }
}
