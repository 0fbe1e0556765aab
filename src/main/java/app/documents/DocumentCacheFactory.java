/*
 * Supplies a fresh DocumentCache per get call, backed by the DownloadFileSource from the injected
 * provider.
 */
package app.documents;

import javax.inject.Provider;

public final class DocumentCacheFactory implements Provider {
    public final Provider<DownloadFileSource> provider;

    public DocumentCacheFactory(Provider<DownloadFileSource> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        DocumentSource source = provider.get();
        return new DocumentCache(source);
    }
}
