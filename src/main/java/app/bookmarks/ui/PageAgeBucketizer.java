package app.bookmarks.ui;

import androidx.core.util.Pair;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PageAgeBucketizer implements Function {
    public static final PageAgeBucketizer INSTANCE = new PageAgeBucketizer();

    @Override
    public final Object apply(Object list) {
        // The list must be non-empty, because get(0) throws on an empty list.
        List<Pair> pairs = (List) list;
        long offset = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000;
        long days = ((System.currentTimeMillis() / 1000L) + offset) / 86400L;
        // This is local midnight in epoch seconds. The current offset includes daylight saving.
        // For example, an offset of 7200 gives the UTC day start minus 7200.
        long todayStart = (days * 86400L) - offset;
        // Bucket starts: the first entry's own time, today, yesterday, six days before today and the epoch.
        long[] bucketStarts = {(Long) pairs.get(0).first, todayStart, todayStart - 86400L, todayStart - 518400L, 0L};
        int[] counts = new int[bucketStarts.length];
        // The first entry counts only toward bucket 0 and never toward the date buckets.
        counts[0] = (Integer) pairs.get(0).second;
        int size = pairs.size();
        for (int index = 1; index < size; index++) {
            Pair pair = pairs.get(index);
            // The date buckets overlap. An entry adds to every bucket it falls at or after, so
            // today's count is also in yesterday's.
            for (int bucket = 1; bucket < bucketStarts.length; bucket++) {
                if ((Long) pair.first >= bucketStarts[bucket]) {
                    counts[bucket] = counts[bucket] + ((Integer) pair.second).intValue();
                }
            }
        }
        List<Pair> result = new ArrayList<>();
        for (int bucket = 0; bucket < bucketStarts.length; bucket++) {
            result.add(new Pair(Long.valueOf(bucketStarts[bucket]), Integer.valueOf(counts[bucket])));
        }
        return result;
    }
}
