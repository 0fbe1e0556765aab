package app.search.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.nav.fragment.DetachableFragment;
import app.ui.util.UiUtils;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * The URL editor that the search screen's maximise button opens: the whole text in a multi-line
 * field. Args "url" and "selection" (start, end). It answers with fragment result "resultUrl":
 * "resultUrl" the text, "resultGo" whether to load it at once, "resultSelection" the selection.
 */
public class ResultFragment extends DetachableFragment
{
    public EditText urlField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.b2);
        int padding = UiUtils.dpToPx(requireContext(), 13.0f);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.a_));
        // Taps must not fall through to the search screen below.
        root.setClickable(true);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setBackgroundColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.z));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonSize));

        // Back keeps the edit in the search screen's field, Go loads it.
        ImageView backButton = new ImageView(requireContext());
        ImageView goButton = new ImageView(requireContext());
        for (ImageView button : new ImageView[] {backButton, goButton})
        {
            button.setPaddingRelative(padding, padding, padding, padding);
            button.setBackgroundResource(R.drawable.u);
            AppUtils.tintWithAccent(button);
        }
        backButton.setImageResource(R.drawable.svg_arrow_left);
        backButton.setContentDescription(getString(R.string.j_));
        backButton.setOnClickListener(v -> reply(false));
        goButton.setImageResource(R.drawable.a9);
        goButton.setContentDescription(getString(R.string.er));
        goButton.setOnClickListener(v -> reply(true));
        bar.addView(backButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        View space = new View(requireContext());
        bar.addView(space, new LinearLayout.LayoutParams(0, buttonSize, 1));
        bar.addView(goButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        urlField = new EditText(requireContext());
        urlField.setGravity(Gravity.TOP | Gravity.START);
        urlField.setPaddingRelative(padding, padding, padding, padding);
        // A long address wraps over several lines; the keyboard's action key still loads it.
        urlField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        urlField.setHorizontallyScrolling(false);
        urlField.setMaxLines(Integer.MAX_VALUE);
        urlField.setImeOptions(EditorInfo.IME_ACTION_GO);
        urlField.setOnEditorActionListener((v, actionId, event) -> {
            reply(true);
            return true;
        });
        urlField.setTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a4));
        root.addView(urlField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        urlField.setText(args.getString("url", ""));
        int[] selection = args.getIntArray("selection");
        if (selection != null && selection.length == 2)
            urlField.setSelection(selection[0], selection[1]);
        else
            urlField.setSelection(urlField.length());
        urlField.requestFocus();
    }

    /** Hands the text and its selection back to the search screen and closes. */
    public void reply(boolean go)
    {
        Bundle result = new Bundle();
        result.putString("resultUrl", urlField.getText().toString());
        result.putBoolean("resultGo", go);
        result.putIntArray("resultSelection", new int[] {urlField.getSelectionStart(), urlField.getSelectionEnd()});
        AppUtils.hideKeyboardFrom(urlField);
        getParentFragmentManager().popBackStack();
        getParentFragmentManager().setFragmentResult("resultUrl", result);
    }
}
