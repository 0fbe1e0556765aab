/*
 * Reads the search box's switches from one int: blur from bit 0 and a hidden search part from bit
 * 1.
 */
package app.design.info;

public class SearchBoxDesignInfo {
    public int flags;

    public SearchBoxDesignInfo(int flags) {
        this.flags = flags;
    }

    /**
     * 是否模糊背景
     */
    public boolean isBlur() {
        return ((flags >> 0) & 0x1) == 1;
    }

    /**
     * 是否隐藏搜索框
     */
    public boolean isSearchPartHidden() {
        return ((flags >> 1) & 0x1) == 1;
    }

    @Override
    public String toString() {
        // bits 2-8 hold the background opacity
        return "LogoDesignInfo{" +
                "blur=" + isBlur() +
                ", isSearchPartHidden=" + isSearchPartHidden() +
                ", backgroundOpacity=" + ((flags >> 2) & 0x7F) +
                ", flag=0x" + Integer.toHexString(flags) +
                '}';
    }

}
