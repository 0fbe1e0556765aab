/*
 * Keeps one process-wide bit set, made lazily with no bits set on the first getInstance call; the
 * upgrade steps switch its bits 1 and 4 on there.
 */
package app.settings.store;

public class DefaultFlags extends FlagSet {

    public static DefaultFlags instance;

    public DefaultFlags(int i) {
        super(i);
    }

    public static DefaultFlags getInstance() {
        if (instance == null) {
            instance = new DefaultFlags(0);
        }
        return instance;
    }

    /**
     * Sets or clears bits 1, 4, 8, 16, 32 and 64 together (mask 125); other bits keep their state.
     */
    public DefaultFlags setAll(boolean flagValue) {
        setFlag(1, flagValue);
        setFlag(4, flagValue);
        setFlag(8, flagValue);
        setFlag(16, flagValue);
        setFlag(32, flagValue);
        setFlag(64, flagValue);
        return this;
    }

    public boolean isFlagOne() {
        return hasFlag(1);
    }

    public boolean isFlagFour() {
        return hasFlag(4);
    }
}
