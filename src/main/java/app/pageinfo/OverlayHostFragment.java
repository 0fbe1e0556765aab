/*
 * Overlay panel that hosts the download list in a child fragment. createContentView builds a
 * full-size FrameLayout with the id CONTAINER_ID, and onViewCreated replaces that frame's content
 * with DownloadListFragment through the child fragment manager, passing draggable=false.
 */
package app.pageinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download3.DownloadListFragment;
import l.c.e.layout.ViewBuilder;
import pridelin.blink.R;

public class OverlayHostFragment extends OverlayFragment {
    /**
     * Generated once per process, so every instance uses the same id for its frame.
     */
    public static final int CONTAINER_ID = ViewCompat.generateViewId();
    public FrameLayout contentFrame;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clickable so taps inside the frame are consumed rather than reaching views behind the
        // overlay.
        this.contentFrame.setClickable(true);
        this.contentFrame.setFocusable(false);
        // The list opens its PDF viewer in fragment_container of its fragment manager, this one's.
        view.setId(R.id.fragment_container);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction beginTransaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putBoolean("draggable", false);
        // The frame created in createContentView must already carry CONTAINER_ID for this replace
        // to find it.
        beginTransaction.replace(CONTAINER_ID, DownloadListFragment.class, args, null);
        beginTransaction.commit();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewBuilder<FrameLayout> builder = new ViewBuilder<>(new FrameLayout(requireContext()));
        builder.setSize(-1, -1);
        builder.state.id = CONTAINER_ID;
        FrameLayout frameLayoutBuild = builder.build();
        this.contentFrame = frameLayoutBuild;
        return frameLayoutBuild;
    }
}
