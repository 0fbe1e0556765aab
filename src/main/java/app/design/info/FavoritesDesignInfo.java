/*
 * Packs the favorites tile layout into one int. Width sits in bits 0–6, height in bits 7–13,
 * corner radius in bits 14–20, the icon-off switch in bit 21 and the animation switch in bit 22.
 * Each setter clears its 7-bit field before OR-ing in the shifted value, so the other fields stay
 * as they were. The two switches are only read here.
 */
package app.design.info;

public class FavoritesDesignInfo {

    public int flags;

    public FavoritesDesignInfo(int flags) {
        this.flags = flags;
    }

    /**
     * 设置书签宽度
     * @param value 0x00-0x7F
     */
    public void setWidth(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F;
        // Clearing bits 0–6 first keeps the old width from mixing with the new one.
        flags &= ~mask;
        flags |= value;
    }

    /**
     * 设置书签高度
     * @param value 0x00-0x7F
     */
    public void setHeight(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 7;
        // With value 10, bits 7–13 are cleared and 10 << 7 = 1280 (0x500) is OR-ed in. getHeight
        // then masks with 0x3F80 and shifts back to 10.
        flags &= ~mask;
        flags |= value << 7;
    }

    /**
     * 书签高度
     * @return 0x00-0x7F
     */
    public int getHeight() {
        int mask = 0x7F << 7;
        return (flags & mask) >> 7;
    }

    /**
     * 设置书签圆角半径
     * @param value 0x00-0x7F
     */
    public void setRadius(int value) {
        if (value > 0x7F) {
            throw new IllegalArgumentException("value can not greater than 0x7f");
        }
        int mask = 0x7F << 14;
        flags &= ~mask;
        // With value 3, 3 << 14 = 49152 (0xC000) lands in bits 14–20, above width and height.
        flags |= value << 14;
    }

    /**
     * 书签圆角半径
     * @return 0x00-0x7F
     */
    public int getRadius() {
        int mask = 0x7F << 14;
        return (flags & mask) >> 14;
    }

    /**
     * 是否关闭图标
     */
    public boolean isIconDisabled() {
        return ((flags >> 21) & 0x01) == 1;
    }

    /**
     * 动画效果
     */
    public boolean isAnimated() {
        return ((flags >> 22) & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "FavoritesDesignInfo{" +
                "width=" + (flags & 0x7F) +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", isIconDisabled=" + isIconDisabled() +
                ", flag=0x" + Integer.toHexString(flags) +
                '}';
    }

    /** The radius, as LocaleIconUtils reads it for shortcut icons. */
    public int getScale() {
        return getRadius();
    }
}
