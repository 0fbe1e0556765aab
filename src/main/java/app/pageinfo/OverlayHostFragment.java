package app.pageinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import c.i.b.r0;
import app.download3.DownloadListFragment;
import l.c.e.layout.ViewBuilder;

/**
 * Overlay whose only content is a full-size container holding a non-draggable
 * DownloadListFragment.
 */
public class OverlayHostFragment extends OverlayFragment {
    /**
     * Computed once when the class loads, so every instance and its transaction use the same
     * container id.
     */
    public static final int CONTAINER_ID = c.e.j.w.c_2.a();
    public FrameLayout container2;

    @Override
    public void J0(View view, Bundle savedInstanceState) {
        // Clickable so touches on the overlay stop here instead of reaching views underneath.
        this.container2.setClickable(true);
        this.container2.setFocusable(false);
        FragmentManager manager = O();
        r0 beginTransaction = new c.i.b.j_2(manager);
        int i = CONTAINER_ID;
        Bundle args = new Bundle();
        args.putBoolean("draggable", false);
        // Targets the FrameLayout that createContentView gave CONTAINER_ID.
        beginTransaction.j(i, DownloadListFragment.class, args, null);
        beginTransaction.e();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewBuilder<FrameLayout> builder = new ViewBuilder<>(new FrameLayout(O0()));
        builder.setSize(-1, -1);
        int containerId = CONTAINER_ID;
        ((ViewBuilder) builder).state.id = containerId;
        FrameLayout frameLayoutBuild = builder.build();
        this.container2 = frameLayoutBuild;
        return frameLayoutBuild;
    }
}
