package pridelin.blink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.browser.startup.StartupFragment;
import app.di.AppComponent;
import app.ui.webpage.AgreementFragment;

/** The start path: launcher → MainFrameActivity → agreement (first launch only) → start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void agreementShowsOnTheFirstLaunchOnly() throws Exception {
        // launch(null) uses the launcher intent and follows every activity started after it, so
        // first is the last activity reached.
        FragmentActivity first = (FragmentActivity) AppStart.launch(null);
        assertTrue(first instanceof MainFrameActivity);
        Fragment agreement = shown(first);
        assertTrue(agreement instanceof AgreementFragment);

        // Agree: initializeBrowser places the start screen, as no page was opened yet.
        agreement.requireView().findViewById(R.id.ei).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(first) instanceof StartupFragment);

        // Same process and test as the first launch, so the agreement is expected to be skipped
        // now.
        FragmentActivity second = (FragmentActivity) AppStart.launch(null);
        assertTrue(shown(second) instanceof StartupFragment);
    }

    @Test
    public void databaseHoldsTheTablesTheDaosUse() {
        Map<String, String> tables = new LinkedHashMap<>();
        // The expected column names, in declared order and separated by spaces. Extra, missing or
        // reordered columns change the joined string and fail the test.
        tables.put("bookmarks", "id url title folder clickTimes updated_at created_at");
        tables.put("history", "id url title updated_at");
        tables.put("favorites", "f_id f_url f_title f_order updated_at created_at");
        tables.put("addons", "id oid url name flag code");
        tables.put("conf", "domain data");
        tables.put("settings", "id title content note flag type updated_at created_at");
        // Gets the app's open database from its dependency graph through
        // BrowserApplication.component.
        SQLiteDatabase db = ((AppComponent) BrowserApplication.component).dataSourceProvider.get().getDatabase();
        for (Map.Entry<String, String> table : tables.entrySet()) {
            StringBuilder columns = new StringBuilder();
            // table_info returns one row per column in declared order, with the name at index 1. A
            // missing table returns no rows, so the test fails with that table named.
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.getKey() + ")", null)) {
                while (cursor.moveToNext()) {
                    // A space is added only between names, for example "domain data".
                    columns.append(columns.length() == 0 ? "" : " ").append(cursor.getString(1));
                }
            }
            assertEquals(table.getKey(), table.getValue(), columns.toString());
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment now in fragment_container, or null when that container is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
