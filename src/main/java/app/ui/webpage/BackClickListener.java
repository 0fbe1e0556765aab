package app.ui.webpage;

import android.view.View;

/**
 * BackClickListener is class representing listener to user's click touch event, based on class
 * {@link View.OnClickListener} to call {@link WebPageFragment#goBack()}.
 */
public class BackClickListener implements View.OnClickListener {

    public final WebPageFragment fragment;

    public BackClickListener(WebPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * goBack acts as a back press, so tapping the bottom button leaves the page.
     */
    @Override
    public final void onClick(View v) {
        fragment.goBack();
    }
}
