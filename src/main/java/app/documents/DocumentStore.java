package app.documents;

import app.config.OfflinePage;

import java.util.List;

/**
 * Offline page list with title search and removal; getDocuments(false) requests a fresh read.
 */
public interface DocumentStore {
    List<OfflinePage> getDocuments(boolean useCache);

    List<OfflinePage> findByTitle(String title);

    boolean removeDocument(OfflinePage offlinePage);
}
