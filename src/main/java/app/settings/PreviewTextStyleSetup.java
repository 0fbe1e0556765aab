/*
 * Gives the preview TextView in AppearanceSettingsFragment's shade dialog its sample sentence,
 * chosen by AppUtils.isChineseLocale() with an English pangram as the fallback, centered at 16sp.
 */
package app.settings;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import app.util.AppUtils;
import pridelin.blink.R;
import l.c.e.layout.LayoutBuilder;

public class PreviewTextStyleSetup implements LayoutBuilder.Listener<TextView> {
    public final AppearanceSettingsFragment fragment;

    public PreviewTextStyleSetup(final AppearanceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBuilt(final TextView of) {
        of.setText(AppUtils.isChineseLocale() ? "\u4f46\u4e3a\u541b\u6545\uff0c\u6c89\u541f\u81f3\u4eca\u3002"
                : "The quick brown fox jumps over a lazy dog.");
        of.setGravity(Gravity.CENTER);
        of.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        // requireContext() throws if the fragment is detached, so the view must be built while the
        // fragment is attached.
        of.setTextColor(AppUtils.resolveThemeAttr(fragment.requireContext(), R.attr.a4));
    }
}
