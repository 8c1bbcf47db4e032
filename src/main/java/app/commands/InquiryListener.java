/*
 * Receives Bluetooth discovery callbacks. Found devices are appended to the public vector. The
 * completion callbacks call notifyAll on this listener, so a thread waiting on it wakes up.
 */
package app.commands;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/** Collects the devices an inquiry finds and notifies itself when the inquiry ends */
public class InquiryListener implements DiscoveryListener {
    public Vector devices = new Vector();

    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        devices.addElement(device);
    }

    public synchronized void inquiryCompleted(int discoveryType) {
        notifyAll();
    }

    /**
     * Service records are ignored; only the completion of a service search is signalled.
     */
    public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
    }

    public synchronized void serviceSearchCompleted(int transactionId, int responseCode) {
        notifyAll();
    }
}
