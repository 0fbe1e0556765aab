package app.documents;

import app.config.OfflinePage;

import java.util.List;

/**
 * Backing store that lists and deletes offline pages; DocumentCache reads through it.
 */
public interface DocumentSource {
    boolean deleteDocument(OfflinePage offlinePage);

    List<OfflinePage> listDocuments();
}
