// Stand-in for the translation service that p.translate.model.TranslatorClient talks to, which
// can't be had here. It translates nothing: it answers GET /translate?q=TEXT&from=CODE&to=CODE
// with {"translation": "[to] TEXT", "from": CODE}, where "from" is the language its script and
// letters suggest when "auto" was asked for. Start: java stubs/translate/TranslateServer.java [port]
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslateServer {

    /** Serves on 127.0.0.1:port (0: any free port, see getAddress()). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate", TranslateServer::translate);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("translation stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String text = query.get("q"), to = query.get("to"), from = query.getOrDefault("from", "auto");
        int status = 200;
        String body;
        if (text == null || to == null || to.isEmpty()) {
            status = 400;
            body = "{\"error\":\"q and to are needed\"}";
        } else {
            body = "{\"translation\":" + quote("[" + to + "] " + text) + ",\"from\":"
                    + quote("auto".equals(from) ? detect(text) : from) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The language the text's script points to; Latin text by its special letters, else English. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.charAt(i));
            switch (script) {
                case HAN: return "zh";
                case HIRAGANA: case KATAKANA: return "ja";
                case HANGUL: return "ko";
                case CYRILLIC: return "ru";
                case GREEK: return "el";
                case ARABIC: return "ar";
                case HEBREW: return "he";
                case THAI: return "th";
                case DEVANAGARI: return "hi";
                default: break;
            }
        }
        String lower = text.toLowerCase();
        if (lower.matches(".*[äöüß].*")) {
            return "de";
        } else if (lower.matches(".*[ñ¿¡].*")) {
            return "es";
        } else if (lower.matches(".*[çéèêàù].*")) {
            return "fr";
        }
        return "en";
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
