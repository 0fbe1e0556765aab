/*
 * Packs the logo's look into one int. Width sits in bits 0–6, height in bits 7–13, corner radius
 * in bits 14–20, a 6-bit font size in bits 21–26 (0–63), bold in bit 27 and italic in bit 28. Only
 * width, height and radius have setters; each clears its field before OR-ing in the shifted value.
 */
package app.design.info;

public class LogoDesignInfo {

    public int flags;

    public LogoDesignInfo(int flags) {
        this.flags = flags;
    }

    /**
     * 设置宽度
     * @param value 0x00-0x7F
     */
    public void setWidth(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F;
        flags &= ~mask;
        flags |= value;
    }

    /**
     * @param value 0x00-0x7F
     */
    public void setHeight(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 7;
        flags &= ~mask;
        flags |= value << 7;
    }

    public int getHeight() {
        int mask = 0x7F << 7;
        return (flags & mask) >> 7;
    }

    /**
     * 设置圆角半径
     * @param value 0x00-0x7F
     */
    public void setRadius(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 14;
        flags &= ~mask;
        flags |= value << 14;
    }

    public int getRadius() {
        int mask = 0x7F << 14;
        return (flags & mask) >> 14;
    }

    public int getFontSize() {
        // 0x3F << 21 covers bits 21–26. A font size of 16 is stored as 16 << 21 and comes back as
        // 16.
        int mask = 0x3F << 21;
        return (flags & mask) >> 21;
    }

    public boolean isBold() {
        // Bit 27 lies just above the font size field.
        return ((flags >> 27) & 0x01) == 1;
    }

    public boolean isItalic() {
        return ((flags >> 28) & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "width=" + (flags & 0x7F) +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", fontSize=" + getFontSize() +
                ", isBold=" + isBold() +
                ", isItalic=" + isItalic() +
                ", flag=0x" + Integer.toHexString(flags) +
                '}';
    }
}
