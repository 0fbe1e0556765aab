package app.browser2;

import app.di.AppComponent;
import app.script.ScriptManager;
import pridelin.blink.BrowserApplication;

/**
 * Holds the one user-script session, made on first use with the application's context.
 */
public final class SessionHolder {
    public static ScriptManager session;

    public static synchronized ScriptManager getSession() {
        if (session == null) {
            session = new ScriptManager(((AppComponent) BrowserApplication.component).contextProvider.get());
        }
        return session;
    }
}
