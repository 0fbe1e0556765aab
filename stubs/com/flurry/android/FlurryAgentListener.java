// Stand-in for the Flurry analytics SDK, which no package registry here serves. It sends nothing.
package com.flurry.android;

/** Told when an analytics session starts; the stand-in never starts one. */
public interface FlurryAgentListener {
    void onSessionStarted();
}
