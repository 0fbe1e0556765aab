package settings.list;

/**
 * A single entry in a settings list. It can be plain, togglable, disabled
 * and can carry an optional description and icon.
 */
public class SettingItem {

    /**
     * Each flag is its own bit, so any mix fits in flags; no constructor sets FLAG_DISABLED, only
     * setFlag does.
     */
    public static final int FLAG_DISABLED = 0x1;
    public static final int FLAG_TOGGLABLE = 0x4;
    public static final int FLAG_TOGGLED = 0x2;


    public int itemId;
    public String title;
    public String description;
    public int flags;
    public int iconRes;


    public SettingItem(int id, int iconRes, String title) {
        // Plain item: not togglable and without a description.
        this(id, iconRes, title, null, false, false);
    }


    public SettingItem(int id, String title, boolean flagsToggled) {
        // Togglable item without an icon; -1 makes the adapter skip the icon.
        this(id, -1, title, null, true, flagsToggled);
    }


    public SettingItem(int id, String title, String description, boolean toggled) {
        this(id, -1, title, description, true, toggled);
    }


    public SettingItem(int id, int iconResId, String title, String description) {
        this(id, iconResId, title, description, false, false);
    }


    public SettingItem(int id, int iconResId, String title, String description, boolean toggable, boolean toggled) {
        itemId = id;
        this.title = title;
        this.description = description;
        // flags starts at 0, so these calls can only add bits.
        setFlag(FLAG_TOGGLABLE, toggable);
        setFlag(FLAG_TOGGLED, toggled);
        iconRes = iconResId;
    }


    /**
     * Toggles the isChecked status.
     * 
     * @return The new checked status.
     */
    public boolean toggle() {
        boolean isChecked = !isChecked();
        setFlag(FLAG_TOGGLED, isChecked);
        
        return isChecked;
    }


    public final boolean hasFlag(int flag) {
        // When flag holds several bits, true means at least one of them is set.
        return (flag & flags) != 0;
    }


    /**
     * Check whether this item is toggled on.
     * 
     * @return True if the toggled flag is set, false otherwise.
     */
    public boolean isChecked() {
        return hasFlag(FLAG_TOGGLED);
    }


    /**
     * Sets the given flag bits if state is true, clears them otherwise.
     * 
     * @param key The flag bits to change
     * @param state Whether to set or clear the bits
     */
    public final void setFlag(int key, boolean state) {
        // Example: flags 0x5 with key 0x4 and state false gives 0x1; other bits are kept.
        flags = state ? flags | key : flags & ~key;
    }
}
