package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import app.ui.util.UiUtils;
import c.i.b.v;
import pridelin.blink.R;

/**
 * Extends dialog fragment with additional resizing behavior:
 * - Fixed width, not going over screen size
 */
public class ResponsiveDialogFragment extends v {

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        // Apply dialog style and theme
        if (FragmentManager.O(2)) {
            Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to 1, 2131952041");
        }
        j0 = 1;
        k0 = R.style.m;
    }

    @Override
    public void F0() {
        L = true;

        final Dialog dialog = q0;
        // With no dialog or no window, sizing and fullscreen setup are skipped.
        if (dialog == null) return;

        final Window window = dialog.getWindow();
        if (window == null) return;

        // set width in dp
        final int hardWidth = UiUtils.dpToPx(O0(), 384.0F);
        // Width is 384dp, capped at the screen's shorter side minus 72dp so a margin stays in
        // either orientation. At 2x density: min(768, 720 - 144) = 576px.
        final int width = Math.min(hardWidth, UiUtils.getScreenMinSize(O0()) - UiUtils.dpToPx(O0(), 72.0F));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);

        if (UiUtils.isFullscreen(O0())) {
            UiUtils.setFullscreen(window, true, true);
        }
    }
}
