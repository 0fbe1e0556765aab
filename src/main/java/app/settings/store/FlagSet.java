package app.settings.store;

public class FlagSet {
    public int flags;

    public FlagSet(int flags) {
        this.flags = flags;
    }

    public void setFlag(int flag, boolean enabled) {
        if (enabled) {
            this.flags |= flag;
        } else {
            this.flags &= ~flag;
        }
    }

    /**
     * True only if every bit of flag is set, so a flag of 0 always returns true.
     */
    public boolean hasFlag(int flag) {
        return (this.flags & flag) == flag;
    }

    /**
     * A state of this run beside the bits, never stored. On the web flags MainFrameActivity sets
     * it when the network is not mobile data, and WebFlags.isFlagSelected reads it.
     */
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
