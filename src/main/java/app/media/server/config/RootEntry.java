package app.media.server.config;

public class RootEntry {
    public RootEntry(String id, k.c.a.l.b.n.a info) {}
}
