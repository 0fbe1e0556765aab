/*
 * A local HTTP server for download tests: url() builds an address on the port the OS picked, and
 * handle() answers each request on a cached thread pool, so concurrent ranged requests are served
 * at once. The bytes are random but seeded with the size, so every run of a test sees the same
 * content. A test reads bytes to compare with what was saved, and may change delayMillis while a
 * transfer runs.
 */
package app.download3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Serves one file at /NAME on 127.0.0.1 (any free port), with ranges and an ETag as download
 * servers do; any other path gives 404. delayMillis slows each 16 KiB sent, so a test can pause
 * a download midway.
 */
final class FileServer implements AutoCloseable {
    final String name;
    final byte[] bytes;
    volatile long delayMillis;
    private final HttpServer server;

    FileServer(String name, int size) throws IOException {
        this.name = name;
        this.bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/" + name)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().add("ETag", "\"v1\"");
        exchange.getResponseHeaders().add("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "application/zip");
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
        if (range != null) {
            // A header such as bytes=16384-32767 gives start 16384 and end 32767, and
            // Content-Range bytes 16384-32767/1600000 for a 1600000-byte file; an open range such
            // as bytes=16384- splits into one part, so end stays the last byte.
            String[] bounds = range.substring("bytes=".length()).split("-");
            start = Integer.parseInt(bounds[0]);
            end = bounds.length > 1 ? Integer.parseInt(bounds[1]) : end;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            // With HEAD the body length passed below is -1, so the length is set here by hand for
            // a client that sizes the file from it.
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(end - start + 1));
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = start; !head && at <= end; at += 16384) {
                out.write(bytes, at, Math.min(16384, end + 1 - at));
                out.flush();
                if (delayMillis > 0) {
                    Thread.sleep(delayMillis);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download)
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
