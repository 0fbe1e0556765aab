/*
 * Wraps a row view and lets bind code reach its children by id, looking each one up once with
 * findViewById and keeping it in a SparseArray for later binds. Each setter gets the child through
 * findView, changes it, and returns the holder so that calls can be chained.
 */
package list.widget;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    // Store by ID: the ID designates the view.
    public SparseArray<View> viewCache = null;


    public BaseViewHolder(View view) {
        super(view);
    }


    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // GONE rather than INVISIBLE, so a hidden child takes no space in the row.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }



    /**
     * The cache is created on first use. A lookup that finds nothing stores null, which reads back
     * as a miss, so the next call searches again. The cast is unchecked, so a wrong type fails
     * where the caller uses the result.
     */
    public <T extends View> T findView(int viewId) {
        if (viewCache == null)
            viewCache = new SparseArray<>();

        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }

        return (T) view;
    }


    public BaseViewHolder setChecked(int viewId, boolean check) {
        Checkable checkable = (Checkable) findView(viewId);
        checkable.setChecked(check);
        return this;
    }


    public BaseViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    // The names other callers use for the members above.

    /** The row's view (itemView). */
    public final View view = itemView;

    public BaseViewHolder setText2(int viewId, String text) {
        return setText(viewId, text);
    }

    public BaseViewHolder setChecked2(int viewId, boolean check) {
        return setChecked(viewId, check);
    }
}
