package app.design.info;

/**
 * Packed int: bits 0-6 are background opacity, bit 7 is hidden and bit 8 is transparent, which is
 * only read here.
 */
public class BackgroundDesignInfo {
    public int flags;

    public BackgroundDesignInfo(int flags) {
    	this.flags = flags;
    }

    /**
     * 自定义背景不透明度
     * @param value 0x00-0x7F
     */
    public void setBackgroundOpacity(int value) {
    	if (value > 0x7F) {
    		throw new IllegalArgumentException("value can not greater than 0x7f");
    	}
    	int mask = 0x7F;
    	// Only bits 0-6 are cleared before OR-ing, so the hidden and transparent bits survive. For
    	// example, 0x1FF with value 0x10 becomes 0x190.
    	flags &= ~mask;
    	flags |= value;
    }

    /**
     * 设置是否隐藏背景
     */
    public void setHidden(boolean hidden) {
    	if (hidden) {
            flags |= 0x80;
        } else {
            flags &= ~0x80;
        }
    }

    /**
     * 背景是否透明
     */
    public boolean isTransparent() {
        return ((flags >> 8) & 0x1) == 1;
    }

    /**
     * 是否隐藏背景
     */
    public boolean isHidden() {
        return ((flags >> 7) & 0x01) == 1;
    }

    @Override
    public String toString() {
        return "BackgroundDesignInfo{" +
               "flag=" + Integer.toHexString(flags) +
               '}';
    }

    /** With no own background (hidden or transparent) the page shows the theme's background colour. */
    public boolean followsThemeColor() {
        return isHidden() || isTransparent();
    }

    /**
     * The own background counts as dark when its black overlay covers half or more: the opacity
     * bits are read as a percentage, as HomeFragment draws them.
     */
    public boolean isDark() {
        return (flags & 0x7F) >= 50;
    }
}
