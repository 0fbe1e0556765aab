/*
 * Contract for translating text between language codes and for looking up languages.
 * CachingTranslator implements it by wrapping another implementation.
 */
package p.translate.model;

import java.util.List;

public interface Translator {
    
    public TranslateResult translate(final String sourceText, final String fromLang, final String toLang);
    
    public List<TranslateLanguage> getLanguages();
    
    public TranslateLanguage getLanguageByCode(final String code);
    
    public TranslateLanguage getLanguageByName(final String name);
    
    public List<TranslateLanguage> getSupportedLanguages();
}
