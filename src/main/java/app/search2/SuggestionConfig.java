package app.search2;

import java.util.List;
import java.util.Map;

import app.search.local.LocalSuggestionProvider;

public class SuggestionConfig {

    public final SuggestionProvider primaryProvider;
    public SuggestionProvider secondaryProvider;
    public final SuggestionProvider bookmarkProvider;

    public Map<String, List<SearchSuggestion>> remoteCache = null;
    public int sourceFlags;

    /**
     * localProvider must be a LocalSuggestionProvider, or the cast throws.
     */
    public SuggestionConfig(SuggestionProvider localProvider, SuggestionProvider remoteProvider,
                            SuggestionProvider bookmarkProvider, int flags) {
        this.primaryProvider = localProvider;
        this.secondaryProvider = remoteProvider;
        this.bookmarkProvider = bookmarkProvider;
        // The flags reach the local provider only when they differ from the initial 0. With flags
        // 0, its flags are left unchanged.
        if (this.sourceFlags != flags) {
            this.sourceFlags = flags;
            ((LocalSuggestionProvider) localProvider).flags = flags;
        }
    }

    /**
     * The suggestions for the typed text, run by the search screen off the main thread: the local
     * ones (tabs, typed, history, websites) first, then the remote engine's. Never null.
     */
    public List<SearchSuggestion> getSuggestions(String text) {
        List<SearchSuggestion> results = (List<SearchSuggestion>) new LocalSuggestionTask(this, text).call();
        results.addAll((List<SearchSuggestion>) new RemoteSuggestionTask(this, text).call());
        return results;
    }
}
