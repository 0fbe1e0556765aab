package pridelin.blink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows (README: "Start").
 * Not a test of its own: run it by name, with -Durl=... for a VIEW intent, -Dagree=true to press
 * the agreement screen's Agree, then the start screen's "Start browsing".
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity activity = AppStart.launch(System.getProperty("url"));
        if (Boolean.getBoolean("agree")) {
            activity.findViewById(R.id.ei).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.startup_start).performClick();
            ShadowLooper.idleMainLooper();
        }
        System.out.println(AppStart.describe(activity));
    }
}
