// Stand-in for the Flurry analytics SDK, which no package registry here serves. It sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/** Analytics entry point: every event and error is dropped, and no session is started. */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static void onError(String errorId, String message, Throwable exception, Map<String, String> parameters) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    /** Collects the session options; build starts nothing and reports nothing. */
    public static final class Builder {

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withContinueSessionMillis(long sessionMillis) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
