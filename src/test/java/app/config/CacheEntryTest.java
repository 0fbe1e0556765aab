/*
 * Builds a settings entry, sets two flags and a custom user agent, round-trips it through
 * serialize and parse, and checks that the copy equals the original and still reports those
 * changes; text that isn't JSON parses to null.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The per-site settings: a switch the site sets wins over the app's value, and storage keeps it. */
@RunWith(RobolectricTestRunner.class)
public class CacheEntryTest {
    @Test
    public void aSiteSwitchOverridesTheAppValueAndSurvivesStorage() {
        CacheEntry entry = new CacheEntry();
        assertTrue(entry.isDefault());
        // A fresh entry returns the caller's default for a flag it never set.
        assertTrue(entry.getFlag(1, true));
        entry.setFlag(0, true);
        entry.setFlag(1, false);
        entry.userAgentId = CacheEntry.CUSTOM_USER_AGENT;
        entry.setUserAgent("Agent/1");

        CacheEntry stored = CacheEntry.parse(entry.serialize());
        assertEquals(entry, stored);
        assertTrue(stored.hasCustomSettings());
        assertFalse(stored.getFlag(1, true));
        assertFalse(stored.hasHistoryOverride());
        assertEquals("Agent/1", stored.getUserAgent("App/1"));
        assertNull(CacheEntry.parse("not json"));
    }
}
