package pridelin.blink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows (README: "Start").
 * Not a test of its own: run it by name, with -Durl=... for a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        System.out.println(AppStart.describe(AppStart.launch(System.getProperty("url"))));
    }
}
