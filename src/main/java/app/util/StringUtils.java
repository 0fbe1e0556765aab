package app.util;

import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;

/** Small string and bundle helpers. */
public class StringUtils {
    /** A builder that starts with the given text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Adds every value to the collection. */
    public static <T> void addAll(Collection<T> collection, T... values) {
        Collections.addAll(collection, values);
    }

    /** A bundle holding one string. */
    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** prefix + text + suffix, e.g. a LIKE pattern. */
    public static String wrap(String prefix, String text, String suffix) {
        return prefix + text + suffix;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** A file name from a base name and an extension that keeps its dot (".jpg"). */
    public static String buildFileName(String baseName, String extension) {
        return baseName + extension;
    }
}
