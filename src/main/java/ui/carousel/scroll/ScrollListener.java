/*
 * Callbacks that scrollers use to report drag and scroll timing in milliseconds, and to read the
 * item sizes they scale against.
 */
package ui.carousel.scroll;

public interface ScrollListener {

    void onDragStarted(long time);

    int getItemHeight();

    int getItemWidth();

    void onScrollStarted(long time);

    void onScrollUpdated(long time);
}
