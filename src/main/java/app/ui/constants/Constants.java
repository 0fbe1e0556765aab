/*
 * Shared constants: the UTF-8 charset and its name, the device's SDK level read once at class
 * load, and a fixed base URL.
 */
package app.ui.constants;

import android.os.Build;

import java.nio.charset.Charset;

/**
 * Various constants
 */
public final class Constants {

    public static final Charset utf8  = Charset.forName("UTF-8");
    public static final String charsetName = utf8.name();
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String baseUrl = "https://www.google.com/";
}
