/*
 * Packs the logo's stroke settings into one int. Radius sits in bits 0–6, opacity in bits 7–13,
 * stroke opacity in bits 14–20, a 3-bit stroke width in bits 21–23 and the line switch in bit 24.
 * Each setter clears its 7-bit field before OR-ing in the value; stroke width and the line switch
 * are only read.
 */
package app.design.info;

public class LogoStrokeDesignInfo {

    public int flags;

    public LogoStrokeDesignInfo(int flags) {
        this.flags = flags;
    }

    /**
     * 设置不透明度
     * @param value 0-127
     */
    public void setOpacity(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 7;
        flags &= ~mask;
        flags |= value << 7;
    }
    public int getOpacity() {
        int mask = 0x7F << 7;
        return (flags & mask) >> 7;
    }

    /**
     * 描边透明度
     * @param value 0-127
     */
    public void setStrokeOpacity(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 14;
        flags &= ~mask;
        flags |= value << 14;
    }
    public int getStrokeOpacity() {
        int mask = 0x7F << 14;
        return (flags & mask) >> 14;
    }

    /**
     * 描边宽度
     * @return 0-7
     */
    public int getStrokeWidth() {
        // The 3-bit mask limits the width to 0–7. With flags 0x600000, the result is 3.
        int mask = 0x7 << 21;
        return (flags & mask) >> 21;
    }

    public void setRadius(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F;
        flags &= ~mask;
        flags |= value;
    }

    public boolean isUsingLine() {
        // Bit 24 lies just above the stroke width field.
        return ((flags >> 24) & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "opacity=" + getOpacity() +
                ", radius=" + (flags & 0x7F) +
                ", strokeOpacity=" + getStrokeOpacity() +
                ", strokeWidth=" + getStrokeWidth() +
                ", usingLine=" + isUsingLine() +
                ", flag=0x" + Integer.toHexString(flags) +
                '}';
    }
}
