/*
 * Shows a title-less dialog whose width is reset on every resume to the smaller of 384dp and the
 * screen's smaller dimension less 72dp. When the app is fullscreen, the dialog's window is made
 * fullscreen too.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.ui.util.UiUtils;
import pridelin.blink.R;

/**
 * Extends dialog fragment with additional resizing behavior:
 * - Fixed width, not going over screen size
 */
public class ResponsiveDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply dialog style and theme
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.m);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Dialog dialog = getDialog();
        // The dialog or its window can be null, for example when the fragment is not shown as a
        // dialog; then nothing is resized.
        if (dialog == null) return;

        final Window window = dialog.getWindow();
        if (window == null) return;

        // set width in dp
        final int hardWidth = UiUtils.dpToPx(requireContext(), 384.0F);
        // Example: on a screen whose smaller side is 360dp the width becomes 288dp, which is under
        // the 384dp cap.
        final int width = Math.min(hardWidth, UiUtils.getScreenMinSize(requireContext()) - UiUtils.dpToPx(requireContext(), 72.0F));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);

        if (UiUtils.isFullscreen(requireContext())) {
            UiUtils.setFullscreen(window, true, true);
        }
    }
}
