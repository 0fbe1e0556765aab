package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserUtilsTest {
    /** Saving a page offline names the archive after its URL, never over an earlier one. */
    @Test
    public void uniqueFilePathMakesTheNameSafeAndFree() throws Exception {
        String dir = BrowserUtils.getOfflinePath(RuntimeEnvironment.getApplication());
        String first = BrowserUtils.uniqueFilePath(dir, "https://example.com/a?b", ".mht");
        assertEquals(new File(dir, "https_example.com_a_b.mht").getAbsolutePath(), first);
        // Creating the first file takes that name, so the next call must add "(1)" before ".mht".
        new File(first).createNewFile();
        assertEquals(new File(dir, "https_example.com_a_b(1).mht").getAbsolutePath(),
                BrowserUtils.uniqueFilePath(dir, "https://example.com/a?b", ".mht"));
    }

    /** The block page's "open anyway" link and the internal pages, as UrlResolver reads them. */
    @Test
    public void parseInternalUrlGivesThePageTypeAndItsValue() {
        Pair<Integer, String> blocker = BrowserUtils.parseInternalUrl("blink://blocker?jump=https%3A%2F%2Fa.example%2Fx%3Fy%3D1");
        // The jump parameter comes back percent-decoded: %3A, %2F, %3F and %3D turn into ":", "/",
        // "?" and "=".
        assertEquals(0, (int) blocker.first);
        assertEquals("https://a.example/x?y=1", blocker.second);
        Pair<Integer, String> bookmarks = BrowserUtils.parseInternalUrl("blink://bookmark");
        // A known page with no parameter gives a null value; an unknown host gives type -1.
        assertEquals(2, (int) bookmarks.first);
        assertNull(bookmarks.second);
        assertEquals(-1, (int) BrowserUtils.parseInternalUrl("blink://nothing").first);
    }
}
