/*
 * Sets up the footer's progress bar when the layout builder reports it built: it turns off
 * indeterminate mode and installs a drawable as the bar's indeterminate drawable.
 */
package l.c.e.k.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import pridelin.blink.R;

import l.c.e.layout.LayoutBuilder;

public class LoadingViewBinder implements LayoutBuilder.Listener {

    public final Context context;

    public LoadingViewBinder(Context context) {
        this.context = context;
    }

    @Override
    public final void onBuilt(Object views) {
        // onBuilt must be given the ProgressBar itself, or this cast throws ClassCastException.
        ProgressBar progressBar = (ProgressBar) views;
        progressBar.setIndeterminate(false);
        Drawable progressDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.a3);
        progressBar.setIndeterminateDrawable(progressDrawable);
    }
}
