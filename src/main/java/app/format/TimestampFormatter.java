/*
 * Produces section labels from Android string resources: two reserved history ids get fixed
 * resource texts, and every other id gets its timestamp formatted with one of two resource-defined
 * date patterns.
 */
package app.format;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pridelin.blink.R;

/**
 * Custom formatter using Android resources
 */
public class TimestampFormatter implements IndexedTitles.DateLabelFormatter {

    public final Context context;
    public final DateFormat fullDateFormat;
    public final DateFormat shortDateFormat;

    /**
     * Both patterns and Locale.getDefault() are read once here, so a later locale or resource
     * change does not affect this instance.
     */
    public TimestampFormatter(Context ctx) {
        context = ctx;
        // Use string resource to initialize the formatter
        fullDateFormat = new SimpleDateFormat(ctx.getString(R.string.l4), Locale.getDefault());
        shortDateFormat = new SimpleDateFormat(ctx.getString(R.string.dl), Locale.getDefault());
    }

    @Override
    public String formatLabel(long timestamp, int historyId, boolean isFirst) {
        // The reserved ids 0 and -1 are checked before any formatting, so their timestamp is never
        // used; any other id, including other negatives, falls through to the date patterns.
        if (historyId == 0) {
            return context.getString(R.string.q0);
        } else if (historyId == -1) {
            return context.getString(R.string.rc);
        }

        // isFirst picks the full pattern, and false picks the short one.
        return isFirst ? fullDateFormat.format(new Date(timestamp))
                       : shortDateFormat.format(new Date(timestamp));
    }
}
