/*
 * Runs when a saved bookmark id arrives. If the view model's changed flag is set, it first shows a
 * dialog with a string resource message. It then sends the id to the parent fragment manager as
 * "bookmarkUIResult" and goes back, setting the result before leaving.
 */
package app.folder.model;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.util.AppUtils;
import pridelin.blink.R;

public class BookmarkResultObserver implements Observer {
    public final SearchFragment fragment;
    public BookmarkResultObserver(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object id) {
        if (fragment.viewModel.changed) {
            Context context = fragment.requireContext();
            AppUtils.showDialogOnUiThread(context, context.getString(R.string.id), null, null);
        }
        FragmentManager manager = fragment.getParentFragmentManager();
        Bundle result = new Bundle();
        result.putInt("id", (Integer) id);
        manager.setFragmentResult("bookmarkUIResult", result);
        fragment.requireActivity().onBackPressed();
    }
}
