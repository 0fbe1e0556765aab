package app.bookmarks.ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class PageAgeBucketizer implements f.a.a.e.d_2 {
    public static final PageAgeBucketizer INSTANCE = new PageAgeBucketizer();

    @Override
    public final Object apply(Object list) {
        // The list must be non-empty, because get(0) throws on an empty list.
        List<c.e.i.c_2> pairs = (List) list;
        long offset = Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
        long days = ((System.currentTimeMillis() / 1000L) + offset) / 86400L;
        // This is local midnight in epoch seconds. The raw offset ignores daylight saving. For
        // example, an offset of 7200 gives the UTC day start minus 7200.
        long todayStart = (days * 86400L) - offset;
        // Bucket starts: the first entry's own time, today, yesterday, six days before today and the epoch.
        long[] bucketStarts = {(Long) pairs.get(0).a_4, todayStart, todayStart - 86400L, todayStart - 518400L, 0L};
        int[] counts = new int[bucketStarts.length];
        // The first entry counts only toward bucket 0 and never toward the date buckets.
        counts[0] = (Integer) pairs.get(0).b;
        int size = pairs.size();
        for (int index = 1; index < size; index++) {
            c.e.i.c_2 pair = pairs.get(index);
            // The date buckets overlap. An entry adds to every bucket it falls at or after, so
            // today's count is also in yesterday's.
            for (int bucket = 1; bucket < bucketStarts.length; bucket++) {
                if ((Long) pair.a_4 >= bucketStarts[bucket]) {
                    counts[bucket] = counts[bucket] + ((Integer) pair.b).intValue();
                }
            }
        }
        List<c.e.i.c_2> result = new ArrayList<>();
        for (int bucket = 0; bucket < bucketStarts.length; bucket++) {
            result.add(new c.e.i.c_2(Long.valueOf(bucketStarts[bucket]), Integer.valueOf(counts[bucket])));
        }
        return result;
    }
}
