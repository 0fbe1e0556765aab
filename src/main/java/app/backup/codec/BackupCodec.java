/*
 * Each backup section exports itself to a string, imports such a string back, and names its key.
 */
package app.backup.codec;

public interface BackupCodec {
    String export();
    boolean importData(String data);
    String getKey();
}
