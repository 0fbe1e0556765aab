/*
 * Caches the documents from a DocumentSource in one list sorted newest first, and reloads it on
 * demand. Removal deletes through the source first and then drops the matching entry from the
 * cache, so the cache stays in step without a reload. Title search loads the list lazily on first
 * use.
 */
package app.documents;

import app.config.OfflinePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentCache implements DocumentStore {
    public final DocumentSource source;
    /**
     * Stays null until the first load; the same list object is then reused and returned, so
     * callers holding it see later reloads and removals.
     */
    public List<OfflinePage> cachedDocuments;

    public DocumentCache(DocumentSource source) {
        this.source = source;
    }

    @Override
    public List<OfflinePage> getDocuments(boolean useCache) {
        // Reloads when the caller bypasses the cache or nothing has been loaded yet, clearing the
        // existing list in place instead of replacing it.
        if (!useCache || cachedDocuments == null) {
            if (cachedDocuments == null) {
                cachedDocuments = new ArrayList<>();
            } else {
                cachedDocuments.clear();
            }
            cachedDocuments.addAll(source.listDocuments());
            if (cachedDocuments != null && cachedDocuments.size() > 1) {
                // Lists with zero or one entry need no sorting.
                Collections.sort(cachedDocuments, DateDescComparator.INSTANCE);
            }
        }
        return cachedDocuments;
    }

    @Override
    public boolean removeDocument(OfflinePage doc) {
        boolean removed = source.deleteDocument(doc);
        if (removed && cachedDocuments != null) {
            // Scans from the end and removes only the first entry whose URI string equals the
            // deleted one; a document with a null URI string leaves the cache unchanged.
            for (int i = cachedDocuments.size() - 1; i >= 0; --i) {
                if (doc.getUriString() != null && doc.getUriString().equals(cachedDocuments.get(i).getUriString())) {
                    cachedDocuments.remove(i);
                    break;
                }
            }
        }
        return removed;
    }

    @Override
    public List<OfflinePage> findByTitle(String title) {
        List<OfflinePage> results = new ArrayList<>();
        // A search before any load fills the cache from the source.
        if (cachedDocuments == null) {
            getDocuments(false);
        }
        if (cachedDocuments != null) {
            for (OfflinePage doc : cachedDocuments) {
                // Case-sensitive substring match, so an empty title matches every document.
                if (doc.name.contains(title)) {
                    results.add(doc);
                }
            }
        }
        return results;
    }
}
