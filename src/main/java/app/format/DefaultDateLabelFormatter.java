/*
 * Formats a section date label from the timestamp alone with a fixed weekday, month, day and year
 * pattern in the default locale; historyId and isFirst are ignored.
 */
package app.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default date label formatter
 */
public class DefaultDateLabelFormatter implements IndexedTitles.DateLabelFormatter {
    public final DateFormat dateFormat = new SimpleDateFormat(
            "EEE, MMM dd, yyyy", Locale.getDefault());

    @Override
    public String formatLabel(long timestamp, int historyId, boolean isFirst) {
        return dateFormat.format(new Date(timestamp));
    }
}
