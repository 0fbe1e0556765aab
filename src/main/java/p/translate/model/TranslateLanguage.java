/*
 * Holds a language code together with a localized name and a fallback name. Equality and hashing
 * depend only on the code, so two instances with the same code but different names count as equal
 * in sets and maps.
 */
package p.translate.model;

/**
 * Language info
 */
public class TranslateLanguage {
    
    public String code;
    
    /**
     * Localized language (if available)
     */
    public String name;
    
    /**
     * Used when no localized name is set
     */
    public String defaultName;
    
    public TranslateLanguage(final String code, final String name, final String defaultName) {
        this.code = code;
        this.name = name;
        this.defaultName = defaultName;
    }
    
    public String getDisplayName() {
        String displayName = this.name;
        // Falls back when the localized name is null or empty. For example, name "" with
        // defaultName "German" gives "German"; the fallback itself may be null.
        return (displayName == null || displayName.isEmpty()) ? defaultName : displayName;
    }
    
    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        // Exact class comparison, so an instance never equals an instance of a subclass.
        if (that == null || TranslateLanguage.class != that.getClass()) {
            return false;
        }
        return (code != null ? code.equals(((TranslateLanguage) that).code) : ((TranslateLanguage) that).code == null);
    }
    
    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("TranslateLanguage{").
            append("code='").append(code).append("', ").
            append("name='").append(name).append("', ").
            append("defaultName='").append(defaultName).append("'").
            append("}").toString();
    }
}
