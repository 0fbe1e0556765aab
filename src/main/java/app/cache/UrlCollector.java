/*
 * Receives a string for one ParsedUrl entry and sets the entry's flag 2 when the lower-cased
 * string contains a UrlUtils.VIDEO_MIME_TYPES keyword or its last slash-separated segment passes
 * matchesFileName. The entry is then recorded on the tab's LoadState.
 */
package app.cache;

import app.config.ParsedUrl;
import app.url.UrlUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class UrlCollector implements Consumer {
    public final LoadState state;
    public final ParsedUrl entry;

    public UrlCollector(LoadState state, ParsedUrl entry) {
        this.state = state;
        this.entry = entry;
    }

    @Override
    public void accept(Object o) {
        String url = (String) o;
        if (!this.entry.isInList() && url != null && !url.isEmpty()) {
            // For "a/b/clip.mp4" the segment checked is "clip.mp4".
            String[] segments = url.split("/");
            boolean keywordMatch = false;
            for (String keyword : UrlUtils.VIDEO_MIME_TYPES) {
                if (url.toLowerCase(Locale.ROOT).contains(keyword)) {
                    keywordMatch = true;
                    break;
                }
            }
            // Flag 2 is set when a keyword or the last path segment matches
            boolean matches = keywordMatch || UrlUtils.matchesFileName(segments[segments.length - 1]);
            int flags = entry.flags;
            entry.flags = flags | (matches ? 2 : flags);
        }
        // Entries already in the list are dropped once the state has failed; the first in-list
        // entry on a state that has not failed also marks it loaded.
        if (!this.entry.isInList() || !this.state.failed) {
            if (!this.state.failed && !this.state.loaded && this.entry.isInList()) {
                this.state.loaded = true;
            }
            this.state.pending.add(this.entry);
        }
    }
}
