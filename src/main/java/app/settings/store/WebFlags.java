package app.settings.store;

public class WebFlags extends FlagSet {
    public boolean flagBoolean;


    public WebFlags(int i) {
        super(i);
    }

    public boolean isFlag262144() {
        return hasFlag(262144);
    }

    public boolean isFlag131072() {
        return hasFlag(131072);
    }

    /**
     * Bits 262144 and 131072 form a three-way state: 2 if 262144 is set, otherwise 1 if 131072 is
     * set, otherwise 0. If both are set, 2 wins.
     */
    public int getFlagState() {
        if (isFlag262144()) {
            return 2;
        }
        return isFlag131072() ? 1 : 0;
    }

    public boolean isFlag512() {
        return hasFlag(512);
    }

    public boolean isFlag32768() {
        return hasFlag(32768);
    }

    public boolean isFlag2048() {
        return hasFlag(2048);
    }

    public boolean isFlag64() {
        return hasFlag(64);
    }

    public boolean isFlag8() {
        return hasFlag(8);
    }

    /**
     * With bit 32 set the answer comes from flagBoolean. Otherwise it comes from bit 16.
     */
    public boolean isFlagSelected() {
        return (isFlag32() && this.flagBoolean) || (!isFlag32() && isFlag16());
    }

    public boolean isFlag65536() {
        return hasFlag(65536);
    }

    public boolean isFlag4() {
        return hasFlag(4);
    }

    public boolean isFlag256() {
        return hasFlag(256);
    }

    public boolean isFlag2097152() {
        return hasFlag(2097152);
    }

    public boolean isFlag1048576() {
        return hasFlag(1048576);
    }

    public boolean isFlag2() {
        return hasFlag(2);
    }

    public boolean isFlag32() {
        return hasFlag(32);
    }

    public boolean isFlag16() {
        return hasFlag(16);
    }

    public boolean isFlag524288() {
        return hasFlag(524288);
    }

    public boolean isFlag128() {
        return hasFlag(128);
    }

    public boolean isFlag1() {
        return hasFlag(1);
    }

    public boolean isFlag4096() {
        return hasFlag(4096);
    }

    public boolean isFlag16384() {
        return hasFlag(16384);
    }

    /**
     * Clears the other bit before setting one, so at most one is set. States outside 0..2 leave
     * the flags unchanged.
     */
    public void setFlagState(int state) {
        if (state == 0) {
            setFlag(262144, false);
            setFlag(131072, false);
        } else if (state == 1) {
            setFlag(262144, false);
            setFlag(131072, true);
        } else if (state == 2) {
            setFlag(131072, false);
            setFlag(262144, true);
        }
    }
}
