/*
 * Wraps another Translator and remembers each successful translation, so a repeated request with
 * the same text, source language and target language returns the stored result without calling the
 * delegate again. The language lookup methods pass straight through to the delegate and are never
 * cached. Stored results live in a list that is created lazily on first use. A separate identity
 * map records the source language each result was requested with, and cache hits are matched
 * against that value.
 */
package p.translate.model;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Translator delegate for caching
 */
public class CachingTranslator implements Translator {
    
    public final Translator delegate;
    /**
     * Stays null until the first non-null delegate result; this class only adds entries and never
     * removes them, and each lookup scans the list in order.
     */
    public List<TranslateResult> cache = null;
    
    /**
     * Source language that each cached result was requested with.
     */
    private final Map<TranslateResult, String> fromLangs = new IdentityHashMap<TranslateResult, String>();
    
    public CachingTranslator(Translator delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public TranslateResult translate(String sourceText, String fromLang, String toLang) {
        
        // The text is trimmed before the lookup and before the delegate call, so " hi " and "hi"
        // share one entry.
        if (sourceText == null || (sourceText = sourceText.trim()).isEmpty() || toLang == null || toLang.isEmpty()) {
            return null;
        }
        
        TranslateResult result = null;
        
        // Because the source-language test uses Objects.equals, a request with a null fromLang
        // matches only entries that were stored with a null fromLang.
        if (cache != null) {
            for (TranslateResult r : cache) {
                // Entries are keyed by source text, source language and target language.
                if (sourceText.equals(r.source) && toLang.equals(r.toLang)
                        && Objects.equals(fromLangs.get(r), fromLang)) {
                    result = r; break;
                }
            }
        }
        
        if (result != null) {
            return result;
        } else {
            // The delegate receives the trimmed text. A null result is not stored, so a failed
            // translation reaches the delegate again on every retry.
            if ((result = delegate.translate(sourceText, fromLang, toLang)) != null) {
                if (cache == null) {
                    cache = new ArrayList<TranslateResult>();
                }
                cache.add(result);
                // Keyed by identity, so each stored result keeps its own requested source language
                // even if another result holds equal field values.
                fromLangs.put(result, fromLang);
                return result;
            } else {
                return null;
            }
        }
    }
    
    @Override
    public List<TranslateLanguage> getLanguages() {
        return delegate.getLanguages();
    }
    
    @Override
    public TranslateLanguage getLanguageByCode(final String code) {
        return delegate.getLanguageByCode(code);
    }
    
    @Override
    public TranslateLanguage getLanguageByName(final String name) {
        return delegate.getLanguageByName(name);
    }
    
    @Override
    public List<TranslateLanguage> getSupportedLanguages() {
        return delegate.getSupportedLanguages();
    }
}
