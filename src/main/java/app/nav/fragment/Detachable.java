/*
 * Declares one detach operation, with a flag asking for animation.
 */
package app.nav.fragment;

public interface Detachable {

    void detach(boolean animated);
}
