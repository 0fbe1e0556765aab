package app.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.util.concurrent.Callable;

import app.util.StringUtils;

public class ResolveFileTask implements Callable {
    public final Context context;
    public final String baseName;
    public final String extension;
    public final Uri uri;

    public ResolveFileTask(Context context, Uri uri, String baseName, String extension) {
        this.context = context;
        this.uri = uri;
        this.baseName = baseName;
        this.extension = extension;
    }

    public final Object call() {
        String st = null;
        Context context = this.context;
        Uri uri = this.uri;
        String baseName = this.baseName;
        String extension = this.extension;
        String dir = BrowserUtils.getFilesSubdir(context, "content");
        // A null Uri, or a missing or empty directory or base name, skips all work and returns
        // null.
        if (uri != null && dir != null && !dir.isEmpty() && baseName != null && !baseName.isEmpty()) {
            String filePath =null;
            if(uri.toString().startsWith("file://")){
                String path = uri.toString();
                filePath = path.substring(path.indexOf("file://")+7);
            }
            if(filePath==null) {
                if (!DocumentsContract.isDocumentUri(context, uri)) {
                    String[] _data = new String[]{MediaStore.Images.ImageColumns.DATA};
                    // A non-document Uri is queried directly for its DATA column, and the value
                    // from the first row is used.
                    Cursor cursor = context.getContentResolver().query(uri, _data, null, null, null);
                    if (cursor != null) {
                        try {
                            // If the cursor is empty, getString throws, the catch absorbs it, and
                            // the path stays null.
                            cursor.moveToFirst();
                            filePath = cursor.getString(cursor.getColumnIndex(_data[0]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                    }
                }else {
                    try {
                        String[] proj = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                proj, MediaStore.Images.Media._ID + "=?",
                                new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]}, null);
                        if (cursor != null) {
                            try {
                                // When no row matches, the path becomes empty rather than null.
                                filePath = cursor.moveToFirst()
                                        ? cursor.getString(cursor.getColumnIndexOrThrow(proj[0]))
                                        : "";

                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(filePath==null){
                    // Turning null into an empty string makes the check below skip the copy for
                    // any lookup that found nothing.
                    filePath = "";
                }
            }
            if( filePath!= null &&  !filePath.isEmpty()){
                int n;
                // The extension comes from the source path only when the last dot follows the last
                // slash. So /x/y.jpg gives .jpg, dot included, while /a.b/c keeps the given
                // extension.
                if ((n = filePath.lastIndexOf('.')) > filePath.lastIndexOf('/')) {
                    extension = filePath.substring(n);
                }
                if (extension == null) {
                    extension = "";
                }
                File parent = new File(dir);
                // If the directory cannot be created, or the path is a file that cannot be
                // deleted, nothing is copied and null is returned.
                if (!parent.exists() && !parent.mkdirs()) {
                    // the target directory can not be created
                } else if (parent.isFile() && !parent.delete()) {
                    // a file blocks the target directory
                } else {
                    // The file name is built by StringUtils.buildFileName from the base name and
                    // the extension chosen above.
                    st = BrowserUtils.copyUriToFile(context, uri,
                            new File(parent, StringUtils.buildFileName(baseName, extension)));
                }
            }
        }
        return st;
    }
}
