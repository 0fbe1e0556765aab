/*
 * Carries a script's stored fields as one record, which ScriptPattern.fromContent turns into a
 * matchable pattern. matches, excludeMatches, includes, excludes and requires hold JSON string
 * lists, and resources holds a JSON object.
 */
package app.script.model;

public class ScriptContent {
    public int id;
    public String scriptId;
    public String content;
    public String matches;
    public String excludeMatches;
    public String includes;
    public String excludes;
    /**
     * Defaults to 1; fromContent keeps only the low three bits.
     */
    public int runAt = 1;
    public String requires;
    public String resources;
    public int grant;
    public int flags;
    public boolean enabled;

    public boolean hasContent() {
        return content != null && !content.isEmpty();
    }

    @Override
    public String toString() {
        // Prints the content length rather than the script text.
        return "ScriptContent{id=" + id + ", scriptId='" + scriptId + "', contentLength='" + (content == null ? 0 : content.length())
                + "', matches='" + matches + "', excludeMatches='" + excludeMatches + "', includes='" + includes
                + "', excludes='" + excludes + "', runAt=" + runAt + ", requires='" + requires + "', resources='" + resources + "', flags=" + flags + ", enabled=" + enabled + '}';
    }

}
