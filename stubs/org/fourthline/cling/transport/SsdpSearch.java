// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.registry.Registry;

/**
 * One SSDP search (UPnP Device Architecture 1.0, discovery): an M-SEARCH goes out over UDP, and
 * each device that answers within the wait is read from its description and handed to the registry.
 */
public class SsdpSearch implements Runnable {

    /**
     * Where the search goes, "HOST:PORT": SSDP's multicast group unless this system property says
     * otherwise (the tests and the README point it at 127.0.0.1 and the stand-in renderer's port).
     */
    public static final String ADDRESS_PROPERTY = "upnp.ssdp.address";
    public static final String MULTICAST_GROUP = "239.255.255.250:1900";
    /** Seconds a device may wait before it answers (MX); answers are taken for a second more. */
    public static final int MX = 2;

    protected static final Logger log = Logger.getLogger(SsdpSearch.class.getName());

    protected final Registry registry;

    public SsdpSearch(Registry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        String address = System.getProperty(ADDRESS_PROPERTY, MULTICAST_GROUP);
        int colon = address.lastIndexOf(':');
        byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX
                + "\r\nST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        // A device answers each search; one description read per search is enough.
        Set<String> locations = new HashSet<>();
        try (MulticastSocket socket = new MulticastSocket()) {
            socket.send(new DatagramPacket(request, request.length,
                    InetAddress.getByName(address.substring(0, colon)), Integer.parseInt(address.substring(colon + 1))));
            long end = System.currentTimeMillis() + (MX + 1) * 1000L;
            byte[] buffer = new byte[2048];
            for (long left = end - System.currentTimeMillis(); left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                String location = header(answer, "LOCATION");
                if (answer.startsWith("HTTP/1.1 200") && location != null && locations.add(location)) {
                    try {
                        registry.addDevice(DescriptorReader.read(new URL(location)));
                    } catch (Exception e) {
                        log.log(Level.WARNING, "Skipping the device at " + location + ": " + e);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            log.log(Level.WARNING, "SSDP search to " + address + " failed: " + e);
        }
    }

    /** A header's value; SSDP header names are case-insensitive. */
    protected static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
