/*
 * Creates a new DownloadFileSource on every get call, using the Context obtained from the injected
 * provider.
 */
package app.documents;

import android.content.Context;

import javax.inject.Provider;

public final class DownloadFileSourceFactory implements Provider {
    public final Provider<Context> contextProvider;

    public DownloadFileSourceFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        Context context = contextProvider.get();
        return new DownloadFileSource(context);
    }
}
