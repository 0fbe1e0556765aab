// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Sends an action to its service's control URL as SOAP over HTTP (UPnP Device Architecture 1.0, control). */
public class SoapClient {

    /**
     * Sends the action and puts the answer's output arguments into the invocation. Null when the
     * device did it; else what it answered (a SOAP fault carries the UPnP error code and text).
     */
    public static UpnpResponse send(ActionInvocation invocation) throws Exception {
        String name = invocation.getActionName();
        String serviceType = invocation.getService().getServiceType().toString();
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (Map.Entry<String, Object> argument : invocation.getInput().entrySet()) {
            Object value = argument.getValue();
            // UPnP writes booleans as 1 and 0.
            String text = value == null ? "" : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
            body.append('<').append(argument.getKey()).append('>').append(Xml.escape(text))
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) invocation.getService().getControlURL().openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            Document answer = null;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                answer = in == null ? null : Xml.parse(in);
            } catch (Exception e) {
                // No readable body: the HTTP status says what happened.
            }
            Element response = answer == null ? null : Xml.first(answer, name + "Response");
            if (status == HttpURLConnection.HTTP_OK && response != null) {
                for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        invocation.setOutput(n.getLocalName(), n.getTextContent());
                    }
                }
                return null;
            }
            Element error = answer == null ? null : Xml.first(answer, "UPnPError");
            return new UpnpResponse(status, error == null ? connection.getResponseMessage()
                    : "UPnP error " + Xml.child(error, "errorCode") + ": " + Xml.child(error, "errorDescription"));
        } finally {
            connection.disconnect();
        }
    }
}
