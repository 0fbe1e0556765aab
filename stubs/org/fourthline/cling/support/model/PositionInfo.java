// Stand-in for the UPnP control-point library (Cling), which no package registry here serves.
package org.fourthline.cling.support.model;

/** Where the renderer is in its track: times as "H:MM:SS". */
public class PositionInfo {

    protected final String trackDuration;
    protected final String relTime;

    public PositionInfo(String trackDuration, String relTime) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
    }

    public long getTrackDurationSeconds() {
        return toSeconds(trackDuration);
    }

    public long getTrackElapsedSeconds() {
        return toSeconds(relTime);
    }

    /** "H:MM:SS" (fractions dropped) in seconds; 0 for a time the renderer doesn't know. */
    protected static long toSeconds(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.split("\\.")[0].split(":");
        long seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
