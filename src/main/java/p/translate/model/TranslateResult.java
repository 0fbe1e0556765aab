/*
 * Holds one translation: the source text, the translated text and both language codes. It does not
 * override equals, so instances compare by identity, which CachingTranslator depends on for its
 * per-result source-language map.
 */
package p.translate.model;

public class TranslateResult {
    
    public String source;
    public String target;
    public String fromLang;
    public String toLang;
    
    public TranslateResult(final String source, final String target, final String fromLang, final String toLang) {
        this.source = source;
        this.target = target;
        this.fromLang = fromLang;
        this.toLang = toLang;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("TranslateResult{").
            append("source='").append(source).append("', ").
            append("target='").append(target).append("', ").
            append("fromLang='").append(fromLang).append("', ").
            append("toLang='").append(toLang).append("'").
            append("}").toString();
    }
}
