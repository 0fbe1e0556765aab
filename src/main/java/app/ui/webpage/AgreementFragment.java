/*
 * Shows the agreement text with two tappable phrases, an accept button and a second button that
 * asks before closing. onCreateView inflates the layout, and onViewCreated builds the spans and
 * attaches the button listeners. Each phrase opens a WebPageFragment in the same container, using
 * a url taken from the shared Texts object. Accepting stores agreement state 1 in PageHtml and
 * then starts the browser in MainFrameActivity. The second button opens a dialog whose neutral
 * button finishes the Activity through FinishClickListener.
 */
package app.ui.webpage;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogBuilder;
import app.net.PageHtml;
import app.strings.Texts;
import app.ui.click.DebouncedClickListener;
import app.util.AppUtils;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

/**
 * AgreementFragment shows a text with two linked pages, a button that accepts and continues
 * in {@link MainFrameActivity}, and a button that asks before finishing the Activity.
 *
 */
public class AgreementFragment extends Fragment {

    /**
     * Opens the url in a {@link WebPageFragment} with the given title; does nothing for an
     * empty url.
     */
    public final void openLink(String url, String title) {

        if (url == null || url.isEmpty()) return;

        // These keys are the ones WebPageFragment.onViewCreated reads for its page and its top bar
        // title.
        Bundle savedBundle = new Bundle();
        savedBundle.putString("title", title);
        savedBundle.putString("url", url);

        // The container content is swapped for the web page fragment, tagged with its simple class
        // name.
        AppUtils.replaceFragment(/* fragment */ this,
                /* containerId */ R.id.fragment_container,
                /* fragmentClass */ WebPageFragment.class,
                /* args */ savedBundle,
                /* tag */ WebPageFragment.class.getSimpleName());
    }

    /**
     * Exits the Activity.
     */
    public void finishActivity() {
        requireActivity().finish();
    }

    /**
     * Opens the first linked page.
     */
    public class FirstLinkSpan extends ClickableSpan {

        public final Texts link;

        public FirstLinkSpan(Texts link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            // The title is the same string that the span covers in the text, so the page heading
            // matches the tapped words.
            openLink(/* url */ link.getNewFolderLabel(), /* title */ getString(R.string.oo));
        }
    }

    /**
     * Opens the second linked page.
     */
    public class SecondLinkSpan extends ClickableSpan {

        public final Texts link;

        public SecondLinkSpan(Texts link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            // The url comes from a different getter than FirstLinkSpan, and the title matches the
            // second phrase.
            openLink(/* url */ link.getDefaultFolderName(), /* title */ getString(R.string.kj));
        }

    }


    /**
     * State 1 is stored before the browser starts; if the host is not a MainFrameActivity, only
     * the state is stored.
     */
    public class ExitClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            PageHtml.getInstance().setAgreementState(1);
            FragmentActivity activity = requireActivity();
            if (activity instanceof MainFrameActivity) {
                ((MainFrameActivity)
                        activity).initializeBrowser();
            }
        }
    }

    public class ResetClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            DialogBuilder builder = DialogBuilder.create(requireContext());
            builder.setTitle(R.string.ec);
            builder.setMessage(R.string.bi);
            // A null listener makes OK just close the dialog, and only the neutral button ends the
            // Activity.
            builder.setPositiveButton(android.R.string.ok,
                    null);
            builder.setNeutralButton(R.string.fu,
                    new FinishClickListener(AgreementFragment.this));
            builder.show();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One Texts instance is shared by both spans and read only when a phrase is tapped.
        Texts link = PageHtml.getInstance().getTexts();

        TextView textContent = (TextView) view.findViewById(R.id.ek);

        String policy = getString(R.string.oo);
        String terms = getString(R.string.kj);

        // Both phrases are placed into the format string, and their positions are then found by
        // searching the result.
        String text = this.getString(R.string.j1, policy, terms);
        SpannableString spanString = new SpannableString(text);

        // indexOf finds the first match, so the formatted text must contain the phrase; otherwise
        // start is -1, which setSpan rejects. For "Read Policy and Terms" with phrase "Policy",
        // start is 5 and the span covers 5 to 11.
        int start = text.indexOf(policy);
        int length = policy.length();
        // Click, color and underline share one range; EXCLUSIVE_EXCLUSIVE keeps text added at
        // either edge out of the span.
        spanString.setSpan(new FirstLinkSpan(link), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int linkColor = ContextCompat.getColor(requireContext(), R.color.v);
        spanString.setSpan(new ForegroundColorSpan(linkColor), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf(terms);
        length = terms.length();
        spanString.setSpan(new SecondLinkSpan (link), start, start+length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(linkColor), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(), start, start+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textContent.setText(spanString);
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.ei).setOnClickListener(new ExitClickListener());
        view.findViewById(R.id.et).setOnClickListener(new ResetClickListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.o, container, false);
    }
}
