/*
 * Turns a uri string into a ContentFileWriter through the application context's ContentResolver. A
 * null or empty string, or one without a path, throws IllegalArgumentException, which is unchecked
 * and not a FileNotFoundException, so callers catch it alongside IOException.
 */
package app.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;

public class ContentFileWriterFactory implements OutputSinkFactory {
    public Context appContext;

    public ContentFileWriterFactory(Context context){
        appContext = context.getApplicationContext();
    }

    @Override
    public OutputSink open(String uriString) throws FileNotFoundException {
        if (null == uriString || uriString.isEmpty()) {
            throw new IllegalArgumentException("File uri can not be null or empty");
        }
        Uri uri = Uri.parse(uriString);
        if (uri == null || uri.getPath() == null) {
            throw new IllegalArgumentException("Invalid uri string");
        }
        ContentResolver cr = appContext.getContentResolver();
        return new ContentFileWriter(cr,uri);
    }
}
