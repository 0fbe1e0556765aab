// Stand-in for the Flurry analytics SDK, which no package registry here serves. It sends nothing.
package com.flurry.android;

/** Told how a remote config fetch and activation went; the stand-in fetches nothing. */
public interface FlurryConfigListener {
    void onFetchSuccess();

    void onFetchNoChange();

    void onFetchError(boolean isRetrying);

    void onActivateComplete(boolean isCache);
}
