/*
 * Marker for the database behind TaskStore, which casts it to DownloadDatabase on each use.
 */
package app.download.db;

public interface DbHandle {
}
