package app.commands;

import javax.bluetooth.ServiceRecord;

/** Keeps the OBEX address of the service a search finds and notifies itself when the search ends */
public class ServiceListener extends InquiryListener {
    private String obexAddress;

    public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
        if (records.length > 0 && obexAddress == null) {
            obexAddress = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        }
    }

    public String getObexAddress() {
        return obexAddress;
    }
}
