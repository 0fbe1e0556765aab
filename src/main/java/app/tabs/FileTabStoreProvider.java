/*
 * Injection provider that builds a new FileTabStore on each get call, around the file returned by
 * the injected file provider.
 */
package app.tabs;

import java.io.File;

import javax.inject.Provider;

public final class FileTabStoreProvider implements Provider<FileTabStore> {

    public final Provider<File> fileProvider;

    public FileTabStoreProvider(Provider<File> fileProvider) {
        this.fileProvider = fileProvider;
    }

    @Override
    public FileTabStore get() {
        File file = fileProvider.get();
        return new FileTabStore(file);
    }
}
