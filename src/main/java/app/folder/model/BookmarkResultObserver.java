package app.folder.model;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import pridelin.blink.R;

public class BookmarkResultObserver implements c.j.s {
    public final SearchFragment fragment;
    public BookmarkResultObserver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs after saving. It shows R.string.id only for a new bookmark, returns the id, then
     * leaves.
     */
    @Override
    public final void a(Object id) {
        if (fragment.viewModel.changed) {
            Context context = fragment.requireContext();
            e.a.d.a.a.A(context, R.string.id, context, null, null);
        }
        FragmentManager manager = fragment.getParentFragmentManager();
        Bundle result = new Bundle();
        // The value must be a non-null Integer; unboxing null throws.
        result.putInt("id", (Integer) id);
        manager.setFragmentResult("bookmarkUIResult", result);
        fragment.requireActivity().onBackPressed();
    }
}
