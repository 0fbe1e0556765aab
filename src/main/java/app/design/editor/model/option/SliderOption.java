package app.design.editor.model.option;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * A value between min and max, set with the panel's seek bar. The value shows through format, or
 * as defaultLabel while it equals defaultValue.
 */
public class SliderOption extends OptionItem {
    public final int min;
    public final int max;
    public int value;
    public final String format;
    public final String defaultLabel;
    public final int defaultValue;

    public SliderOption(int type, Drawable icon, String title, int min, int max, int value, String format, String defaultLabel, int defaultValue) {
        super(type, icon, title);
        this.min = min;
        this.max = max;
        this.value = value;
        this.format = format;
        this.defaultLabel = defaultLabel;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getSummary() {
        if (defaultLabel != null && value == defaultValue) {
            return defaultLabel;
        }
        return String.format(Locale.getDefault(), format, value);
    }
}
