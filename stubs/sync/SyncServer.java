// Stand-in for the sync server of the account screen (app.settings.CloudFragment, LoginFragment),
// which can't be had here. It keeps, in memory, each account's MD5 password and the backup
// sections last uploaded, and answers the requests as the app sends and reads them:
//   GET  /api/user?name=N&psw=MD5   "0" signed in, "1" wrong password, "2" no such account;
//   GET  /api/sync?name=N&psw=MD5   the uploaded sections as one JSON object {key: text};
//   POST /api/update  name=N&psw=MD5&KEY=TEXT...   stores the sections (a URL-encoded form;
//        "null" is a section left out), or with op=delete removes the account.
// Accounts are made by addAccount (the sign-up the real service has on its site).
// Start: java stubs/sync/SyncServer.java [port [name:password ...]], then point the app's
// "syncserver" setting (SettingsAccessor.setSyncServerUrl) at http://127.0.0.1:PORT.
package sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SyncServer {
    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, Map<String, String>> data = new HashMap<>();
    public HttpServer server;

    /** Serves on 127.0.0.1:port (0: any free port, see server.getAddress()). */
    public SyncServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/user", e -> answer(e, 200, login(query(e))));
        server.createContext("/api/sync", this::sync);
        server.createContext("/api/update", this::update);
        server.start();
        return this;
    }

    public static void main(String[] args) throws Exception {
        SyncServer sync = new SyncServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 2);
            sync.addAccount(account[0], account[1]);
        }
        System.out.println("sync stand-in on http://127.0.0.1:" + sync.server.getAddress().getPort());
    }

    public synchronized void addAccount(String name, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        passwords.put(name, String.format("%032x", new BigInteger(1, digest)));
        data.put(name, new LinkedHashMap<>());
    }

    synchronized String login(Map<String, String> params) {
        String psw = passwords.get(params.get("name"));
        return psw == null ? "2" : psw.equals(params.get("psw")) ? "0" : "1";
    }

    synchronized void sync(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        if (!"0".equals(login(params))) {
            answer(exchange, 403, "");
            return;
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> section : data.get(params.get("name")).entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(section.getKey())).append(':').append(quote(section.getValue()));
        }
        answer(exchange, 200, json.append('}').toString());
    }

    synchronized void update(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String name = params.get("name");
        if (!"0".equals(login(params))) {
            answer(exchange, 403, "");
            return;
        }
        params.remove("name");
        params.remove("psw");
        if ("delete".equals(params.get("op"))) {
            passwords.remove(name);
            data.remove(name);
        } else {
            for (Map.Entry<String, String> section : params.entrySet()) {
                if (!"null".equals(section.getValue())) {
                    data.get(name).put(section.getKey(), section.getValue());
                }
            }
        }
        answer(exchange, 200, "0");
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
