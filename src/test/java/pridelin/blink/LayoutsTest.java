/*
 * Inflates every layout resource under the day theme and then the night theme. A layout fails the
 * test, with its field name as the message, if inflating it throws or adds no view to the parent.
 * The test runs under a plain Application set through Config, so the application class named in
 * the manifest is not started.
 */
package pridelin.blink;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout inflates under the app's day and night themes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflatesUnderBothThemes() throws IllegalAccessException {
        // Each theme gets its own wrapper and inflater, so theme attributes in the layouts resolve
        // against that theme.
        for (int theme : new int[] {R.style.day_style, R.style.night_style}) {
            ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
            LayoutInflater inflater = LayoutInflater.from(context);
            // R.layout has one public static int per layout. getFields lists them, and
            // getInt(null) reads each static id.
            for (Field field : R.layout.class.getFields()) {
                // Attached to a parent, so that layouts with a <merge> root inflate too.
                FrameLayout parent = new FrameLayout(context);
                inflater.inflate(field.getInt(null), parent, true);
                // A layout that inflates to nothing leaves the parent empty and fails here.
                assertTrue(field.getName(), parent.getChildCount() > 0);
            }
        }
    }
}
