/*
 * Login dialog with user and password fields, an agreement checkbox, and a sentence holding two
 * links that open a WebPageDialog. onLogin validates the agreement, then the user name, then the
 * password. When all three pass, it hands the credentials to the owning CloudFragment, which
 * stores them and sends a login request, and then it closes the dialog.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.net.PageHtml;
import app.strings.Texts;
import app.ui.ResponsiveDialogFragment;
import app.util2.RemoteFetcher;
import app.util2.BrowserUtils;
import pridelin.blink.R;
import app.ui.util.UiUtils;
import app.util.AppUtils;

public class LoginFragment extends ResponsiveDialogFragment {

    public interface LoginListener {

    }

    public EditText userField;
    public EditText passwordField;
    public CheckBox agreeCheckBox;
    public TextView agreementText;
    public LoginListener listener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.n, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        userField = view.findViewById(R.id.b4);
        passwordField = view.findViewById(R.id.ay);
        agreeCheckBox = view.findViewById(R.id.ak);
        agreementText = view.findViewById(R.id.ej);

        userField.setText(PageHtml.getSettings().getUsername());

        final Texts texts = PageHtml.getSettings().getTexts();
        final String subsString = getString(R.string.oo);
        final String searchString = getString(R.string.kj);
        // Both link labels are formatted into the sentence, and their span ranges are found with
        // indexOf, so the format must contain both labels; otherwise indexOf returns -1 and
        // setSpan throws.
        final String entireString = getString(R.string.kq, subsString, searchString);
        final SpannableString string = new SpannableString(entireString);
        int position = entireString.indexOf(subsString);
        // Each link gets three spans over the same range (click target, link color, underline);
        // EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside them.
        string.setSpan(new PrivacyPolicySpan(texts), position, position + subsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int color = ContextCompat.getColor(requireContext(), R.color.v);
        string.setSpan(new ForegroundColorSpan(color), position, position + subsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new UnderlineSpan(), position, position + subsString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        position = entireString.indexOf(searchString);
        string.setSpan(new UserAgreementSpan(texts), position, position + searchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(color), position, position + searchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new UnderlineSpan(), position, position + searchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(string);
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Taps anywhere on the sentence go to toggleAgreement, so the sentence acts as the
        // checkbox's label.
        agreementText.setOnClickListener(v -> toggleAgreement());

        view.findViewById(R.id.eo).setOnClickListener(v -> onCancel());
        view.findViewById(R.id.eu).setOnClickListener(v -> onLogin());
    }

    /**
     * A tap on a link makes LinkMovementMethod select that link's range, so start differs from end
     * and the box is left as it was.
     */
    public void toggleAgreement() {
        // only a plain tap toggles the box, not a tap that selected link text
        int selStart = agreementText.getSelectionStart();
        int selEnd = agreementText.getSelectionEnd();
        if (selStart == selEnd) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    public class PrivacyPolicySpan extends ClickableSpan {
        public final Texts texts;

        public PrivacyPolicySpan(@NonNull Texts texts) {
            this.texts = texts;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Opens the page whose address comes from getNewFolderLabel(), titled with the
            // R.string.oo label that this span covers.
            showPage(texts.getNewFolderLabel(), getString(R.string.oo));
        }
    }

    public class UserAgreementSpan extends ClickableSpan {
        public final Texts texts;

        public UserAgreementSpan(@NonNull Texts texts) {
            this.texts = texts;
        }

        @Override
        public void onClick(@NonNull View widget) {
            showPage(texts.getDefaultFolderName(), getString(R.string.kj));
        }
    }

    /**
     * Passes title and address under the keys "title" and "url"; with a null tag, each call shows
     * a separate dialog.
     */
    public final void showPage(@NonNull String url, @NonNull String title) {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        WebPageDialog fragment = new WebPageDialog();
        fragment.setArguments(args);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Checks run in the order agreement, user, password; the first failure shakes the view at
     * fault and returns with the dialog still open. Once all three pass, the dialog is dismissed
     * whether or not a listener is set.
     */
    public void onLogin() {
        if (!agreeCheckBox.isChecked()) {
            UiUtils.shakeView(agreeCheckBox);
            UiUtils.shakeView(agreementText);
            return;
        }

        final String user = userField.getText().toString();
        if (user.isEmpty()) {
            UiUtils.shakeView(userField);
            return;
        }

        final String password = passwordField.getText().toString();
        if (password.isEmpty()) {
            UiUtils.shakeView(passwordField);
            return;
        }

        if (null != listener) {
            // the account screen stores the credentials and sends the login request
            final CloudFragment fragment = ((SavedResultListener) listener).owner;
            if (TextUtils.isEmpty(user)) {
                final Context context = fragment.requireContext();
                AppUtils.showToast(context, R.string.fo);
            } else if (TextUtils.isEmpty(password)) {
                final Context context = fragment.requireContext();
                AppUtils.showToast(context, R.string.fn);
            } else {
                // The credentials are stored before the request goes out, so they are kept even if
                // the request fails.
                fragment.settings.setUsername(user);
                fragment.settings.setPassword(password);
                // Uri.encode escapes the user name, so "a b&c" becomes "a%20b%26c" and cannot
                // break the query; the password is sent as its MD5 hex digest.
                final String url = fragment.cloudConfig.getLoginUrl() + "name=" + Uri.encode(user) + "&psw=" + BrowserUtils.md5Hex(password);
                final RemoteFetcher fetcher = new RemoteFetcher(fragment.requireContext());
                fetcher.active = true;
                // The fetch is limited to 8 seconds, and ModeResultCallback, built on the owning
                // fragment, receives the result.
                fetcher.timeoutSeconds = 8;
                fetcher.callback = new ModeResultCallback(fragment);
                fetcher.fetch(url);
            }
        }

        dismiss();
    }

    public void onCancel() {
        dismiss();
    }
}
