package app.cache;

/** ThrottleTracker's primary and secondary counts for one URL, with the time of the last of each. */
public class ThrottleEntry {
    public int primaryCount;
    public int secondaryCount;
    public long primaryTime;
    public long secondaryTime;
}
