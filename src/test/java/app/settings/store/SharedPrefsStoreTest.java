/*
 * Checks SharedPrefsStore over a plain Application. A normal key round-trips, while a write under
 * the empty key is dropped: reading it gives the caller's default, and neither the store nor its
 * backing SharedPreferences reports it as present.
 */
package app.settings.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsStoreTest {
    @Test
    public void storesValuesButNeverAnEmptyKey() {
        SharedPrefsStore store = new SharedPrefsStore(RuntimeEnvironment.getApplication());
        store.putInt("count", 3);
        store.putInt("", 5);
        assertEquals(3, store.getInt("count", 0));
        // 7 is the default passed in; getting it back shows the earlier 5 was never stored.
        assertEquals(7, store.getInt("", 7));
        assertTrue(store.contains("count"));
        assertFalse(store.contains(""));
        assertFalse(store.prefs.contains(""));
    }
}
