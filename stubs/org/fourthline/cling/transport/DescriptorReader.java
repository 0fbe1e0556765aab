// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.transport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads a device description (UPnP Device Architecture 1.0) into a Device with its services. */
public class DescriptorReader {

    public static Device read(URL location) throws Exception {
        Document doc;
        URLConnection connection = location.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            doc = Xml.parse(in);
        }
        Element device = Xml.first(doc, "device");
        String udn = device == null ? null : Xml.child(device, "UDN");
        if (udn == null) {
            throw new IOException("No device with a UDN in the description");
        }
        // Relative URLs go from URLBase when the description gives one, else from where it was read.
        String base = Xml.child(doc.getDocumentElement(), "URLBase");
        URL baseUrl = base == null || base.isEmpty() ? location : new URL(base);
        // The services of embedded devices count as the device's own.
        List<Service> services = new ArrayList<>();
        NodeList list = doc.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element service = (Element) list.item(i);
            ServiceType type = ServiceType.valueOf(Xml.child(service, "serviceType"));
            String control = Xml.child(service, "controlURL");
            if (type != null && control != null) {
                services.add(new Service(type, new URL(baseUrl, control)));
            }
        }
        return new Device(udn, new DeviceDetails(Xml.child(device, "friendlyName")), services.toArray(new Service[0]));
    }
}
