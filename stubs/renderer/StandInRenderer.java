// Stand-in for a TV: a plain UPnP MediaRenderer for the tests and the README's example (a device is
// not rebuilt; this one plays nothing). It answers SSDP searches sent to its UDP port on 127.0.0.1,
// serves its device description over HTTP, takes the AVTransport and RenderingControl actions that
// casting sends as SOAP, and keeps their state: transport URI, transport state, position, volume,
// mute. fail(action) makes it refuse an action, as a TV that can't play a video does.
package renderer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unlike a real renderer, it keeps a single set of transport and rendering state: InstanceID is
 * read but never checked, so every action changes the same fields whatever instance it names. The
 * HTTP handler and the SSDP thread run apart; act() and getPosition() share one lock so the
 * position sums see matching values.
 */
public class StandInRenderer {

    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    public final String friendlyName;
    public final String udn = "uuid:" + UUID.randomUUID();
    /** The length of what it "plays", in seconds: it plays nothing, so this is given. */
    public volatile int durationSeconds = 600;
    public volatile String transportUri = "";
    public volatile String transportUriMetaData = "";
    /** AVTransport's TransportState: NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
    public volatile String transportState = "NO_MEDIA_PRESENT";
    public volatile int volume = 20;
    public volatile boolean mute;
    /** The actions it refuses (UPnP error 501, Action Failed). */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    /** Each action it got, as "Name arg=value ...". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** main() prints each action as it comes. */
    public volatile boolean printCalls;

    /** Milliseconds played before playingSince, when play last started or resumed. */
    private long positionMillis;
    private long playingSince;

    protected DatagramSocket ssdp;
    protected HttpServer http;

    public StandInRenderer(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** Listens on 127.0.0.1: SSDP on ssdpPort (0 takes a free one), HTTP on a free port. */
    public void start(int ssdpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        // A real renderer joins SSDP's multicast group and announces itself with NOTIFY messages;
        // this one binds a plain loopback socket and only answers, so only a search sent straight
        // to its port finds it.
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), ssdpPort));
        Thread searches = new Thread(this::answerSearches, "StandInRenderer SSDP");
        searches.setDaemon(true);
        searches.start();
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    public String getLocation() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public void fail(String action) {
        failing.add(action);
    }

    /** Seconds played: the count goes on while PLAYING, up to the duration. */
    public synchronized int getPosition() {
        long millis = positionMillis + ("PLAYING".equals(transportState) ? System.currentTimeMillis() - playingSince : 0);
        return (int) Math.min(millis / 1000, durationSeconds);
    }

    /** Answers an M-SEARCH for all devices, root devices, its type, its services or its UDN. */
    protected void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            String st = header(request, "ST");
            if (!request.startsWith("M-SEARCH ") || st == null || !(st.equals("ssdp:all") || st.equals("upnp:rootdevice")
                    || st.equals(DEVICE_TYPE) || st.equals(AV_TRANSPORT) || st.equals(RENDERING_CONTROL) || st.equals(udn))) {
                continue;
            }
            byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + getLocation()
                    + "\r\nSERVER: Java UPnP/1.0 StandInRenderer/1.0\r\nST: " + st + "\r\nUSN: " + udn
                    + (st.equals(udn) ? "" : "::" + st) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
            try {
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    protected static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** GET /description.xml; POST /AVTransport/control and /RenderingControl/control. */
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        String body;
        if (method.equals("GET") && path.equals("/description.xml")) {
            body = description();
        } else if (method.equals("POST") && (path.equals("/AVTransport/control") || path.equals("/RenderingControl/control"))) {
            String serviceType = path.startsWith("/AVTransport/") ? AV_TRANSPORT : RENDERING_CONTROL;
            String name = "?";
            Map<String, String> in = new LinkedHashMap<>();
            Map<String, String> out = new LinkedHashMap<>();
            String error;
            try (InputStream stream = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelopeBody = (Element) factory.newDocumentBuilder().parse(stream)
                        .getElementsByTagNameNS("*", "Body").item(0);
                Element action = firstElement(envelopeBody);
                name = action.getLocalName();
                for (Node n = action.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        in.put(n.getLocalName(), n.getTextContent());
                    }
                }
                calls.add(name + " " + in);
                if (printCalls) {
                    System.out.println(name + " " + in);
                }
                error = failing.contains(name) ? "501 Action Failed" : act(serviceType, name, in, out);
            } catch (NumberFormatException e) {
                error = "402 Invalid Args";
            } catch (Exception e) {
                error = "401 Invalid Action";
            }
            StringBuilder answer = new StringBuilder();
            if (error == null) {
                answer.append("<u:").append(name).append("Response xmlns:u=\"").append(serviceType).append("\">");
                for (Map.Entry<String, String> argument : out.entrySet()) {
                    answer.append('<').append(argument.getKey()).append('>').append(escape(argument.getValue()))
                            .append("</").append(argument.getKey()).append('>');
                }
                answer.append("</u:").append(name).append("Response>");
            } else {
                status = 500;
                answer.append("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>")
                        .append("<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>")
                        .append(error, 0, 3).append("</errorCode><errorDescription>").append(error.substring(4))
                        .append("</errorDescription></UPnPError></detail></s:Fault>");
            }
            body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + answer + "</s:Body></s:Envelope>";
        } else {
            // Unlike a real renderer, event subscriptions and the SCPD URLs named in the
            // description get 404 here, so no state change is ever evented to a control point.
            status = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    /** Does the action; null when done, else "CODE Description" of the UPnP error. */
    protected synchronized String act(String serviceType, String name, Map<String, String> in, Map<String, String> out) {
        long now = System.currentTimeMillis();
        if (serviceType.equals(RENDERING_CONTROL)) {
            // Channel is taken in but never checked, so a request for any channel name sets the
            // one master volume and mute.
            if (name.equals("SetVolume")) {
                int desired = Integer.parseInt(in.get("DesiredVolume").trim());
                if (desired < 0 || desired > 100) {
                    return "402 Invalid Args";
                }
                volume = desired;
                return null;
            } else if (name.equals("SetMute")) {
                String desired = in.get("DesiredMute").trim();
                mute = desired.equals("1") || desired.equalsIgnoreCase("true");
                return null;
            }
            return "401 Invalid Action";
        }
        switch (name) {
            case "SetAVTransportURI":
                transportUri = in.get("CurrentURI").trim();
                transportUriMetaData = in.get("CurrentURIMetaData");
                positionMillis = 0;
                transportState = "STOPPED";
                return null;
            // Speed is taken in but never checked, so any speed plays as normal speed.
            case "Play":
                if (transportUri.isEmpty()) {
                    return "701 Transition not available";
                }
                if (!transportState.equals("PLAYING")) {
                    playingSince = now;
                    transportState = "PLAYING";
                }
                return null;
            case "Pause":
                if (!transportState.equals("PLAYING")) {
                    return "701 Transition not available";
                }
                positionMillis += now - playingSince;
                transportState = "PAUSED_PLAYBACK";
                return null;
            case "Stop":
                if (transportUri.isEmpty()) {
                    return "701 Transition not available";
                }
                positionMillis = 0;
                transportState = "STOPPED";
                return null;
            case "Seek":
                if (!"REL_TIME".equals(in.get("Unit"))) {
                    return "710 Seek mode not supported";
                }
                long target = seconds(in.get("Target"));
                if (target < 0 || target > durationSeconds) {
                    return "711 Illegal seek target";
                }
                positionMillis = target * 1000;
                playingSince = now;
                return null;
            case "GetPositionInfo":
                out.put("Track", transportUri.isEmpty() ? "0" : "1");
                out.put("TrackDuration", time(durationSeconds));
                out.put("TrackMetaData", transportUriMetaData);
                out.put("TrackURI", transportUri);
                out.put("RelTime", time(getPosition()));
                out.put("AbsTime", time(getPosition()));
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                return null;
            default:
                return "401 Invalid Action";
        }
    }

    protected static long seconds(String time) {
        long seconds = 0;
        for (String part : time.trim().split("\\.")[0].split(":")) {
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds;
    }

    protected static String time(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    protected static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    protected static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The device description; the services' SCPDs are named but not served (the app never reads them). */
    protected String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>" + escape(friendlyName) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>StandInRenderer</modelName><UDN>" + udn + "</UDN>"
                + "<serviceList>" + service(AV_TRANSPORT, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
                + "</serviceList></device></root>";
    }

    protected static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
                + "<SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name + "/control</controlURL>"
                + "<eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    /** java renderer.StandInRenderer [SSDP port, default 1901] [friendly name]: runs until stopped. */
    public static void main(String[] args) throws IOException {
        StandInRenderer renderer = new StandInRenderer(args.length > 1 ? args[1] : "Stand-in TV");
        renderer.printCalls = true;
        renderer.start(args.length > 0 ? Integer.parseInt(args[0]) : 1901);
        System.out.println("\"" + renderer.friendlyName + "\": SSDP on 127.0.0.1:" + renderer.getSsdpPort()
                + ", description at " + renderer.getLocation());
    }
}
