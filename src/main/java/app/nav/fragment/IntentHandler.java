/*
 * Declares a handler that takes an Intent and returns a boolean.
 */
package app.nav.fragment;

import android.content.Intent;

public interface IntentHandler {

    boolean handleIntent(Intent intent);
}
