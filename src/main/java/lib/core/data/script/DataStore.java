package lib.core.data.script;

/**
 * The script store as its users hold it; ScriptDatabase is the one implementation, and callers
 * cast to it for every call.
 */
public interface DataStore {
}
