/*
 * Stand-in for the four search-suggestion services that app/search/remote/* ask (Google, Baidu,
 * Bing, 360): a small local HTTP server that answers each service's path in that service's format,
 * with the words of a word list that begin with the query. The app reaches it through the settings
 * SettingsAccessor.getSuggestServerUrl("google" | "baidu" | "bing" | "so360", ...).
 * Run: java -cp <classes> suggest.SuggestServer [port [word-list file, one word a line]]
 */
package suggest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SuggestServer {
    public static final List<String> DEFAULT_WORDS = Arrays.asList("weather", "weather tomorrow",
            "web browser", "wikipedia", "world news", "translate", "train times", "music", "maps");

    public final HttpServer server;
    public final List<String> words;

    /** Listens on 127.0.0.1:port (0 picks a free port) once start() is called. */
    public SuggestServer(int port, List<String> words) throws IOException {
        this.words = words;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/complete/search", ex -> reply(ex, "q", "UTF-8", this::google));
        server.createContext("/su", ex -> reply(ex, "wd", "GB2312", this::baidu));
        server.createContext("/qsml.aspx", ex -> reply(ex, "q", "UTF-8", this::bing));
        server.createContext("/suggest", ex -> reply(ex, "word", "UTF-8", this::so360));
    }

    public SuggestServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the settings, e.g. http://127.0.0.1:8766. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The words that begin with the query, at most ten. */
    public List<String> match(String query) {
        List<String> found = new ArrayList<>();
        String prefix = query.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (word.toLowerCase(Locale.ROOT).startsWith(prefix) && found.size() < 10) {
                found.add(word);
            }
        }
        return found;
    }

    /** Google's toolbar XML. */
    public String google(String query) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (String word : match(query)) {
            out.append("<CompleteSuggestion><suggestion data=\"").append(xml(word)).append("\"/></CompleteSuggestion>");
        }
        return out.append("</toplevel>").toString();
    }

    /** Baidu's JSONP, sent as GB2312. */
    public String baidu(String query) {
        StringBuilder out = new StringBuilder("suggestion({q:\"").append(json(query)).append("\",p:false,s:[");
        for (String word : match(query)) {
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append('"').append(json(word)).append('"');
        }
        return out.append("]});").toString();
    }

    /** Bing's QSML XML. */
    public String bing(String query) {
        StringBuilder out = new StringBuilder("<SearchSuggestion><Query>").append(xml(query)).append("</Query><Section>");
        for (String word : match(query)) {
            out.append("<Item><Text>").append(xml(word)).append("</Text></Item>");
        }
        return out.append("</Section></SearchSuggestion>").toString();
    }

    /** 360's JSON. */
    public String so360(String query) {
        StringBuilder out = new StringBuilder("{\"query\":\"").append(json(query)).append("\",\"result\":[");
        for (String word : match(query)) {
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"word\":\"").append(json(word)).append("\"}");
        }
        return out.append("]}").toString();
    }

    interface Format {
        String answer(String query);
    }

    /** Answers with the format for the query parameter param, in the service's charset. */
    public static void reply(HttpExchange ex, String param, String charset, Format format) throws IOException {
        String query = "";
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(param + "=")) {
                query = URLDecoder.decode(pair.substring(param.length() + 1), "UTF-8");
            }
        }
        byte[] body = format.answer(query).getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        List<String> words = args.length > 1 ? Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8) : DEFAULT_WORDS;
        SuggestServer server = new SuggestServer(port, words).start();
        System.out.println("Suggestions at " + server.baseUrl() + " (google, baidu, bing, so360)");
    }
}
