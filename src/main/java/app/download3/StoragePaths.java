package app.download3;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    // Paths relative to the external storage root, inside the public Downloads directory.
    public static final String FILES_DIR = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "example.browser"
                                            + File.separatorChar + "files";

    /**
     * Has the same parent folder as FILES_DIR and ends in share. Both are built with the platform
     * separator.
     */
    public static final String SHARE_DIR = Environment.DIRECTORY_DOWNLOADS + File.separatorChar + "example.browser"
                                    + File.separatorChar + "share";

}
