package app.browser.startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.browser2.BrowserFragment;
import app.util.AppUtils;
import pridelin.blink.R;

/**
 * The start screen that MainFrameActivity.initializeBrowser places while no page has been opened
 * yet (the settings hold no last URL). Its button leads on to the browser screen.
 */
public class StartupFragment extends Fragment {
    /**
     * Value of the "code" argument: the browser replaces this screen. With any other code it opens
     * on top of it, so going back returns here.
     */
    public static final int DIRECT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.startup_start).setOnClickListener(v -> openBrowser());
    }

    /** The "BrowserFragment" tag is the one MainFrameActivity.getBrowserFragment looks up. */
    public void openBrowser() {
        if (getArguments() != null && getArguments().getInt("code") == DIRECT) {
            AppUtils.replaceFragmentInContainer(requireActivity(), BrowserFragment.class, null, "BrowserFragment");
        } else {
            AppUtils.replaceFragment(this, R.id.fragment_container, BrowserFragment.class, null, "BrowserFragment");
        }
    }
}
