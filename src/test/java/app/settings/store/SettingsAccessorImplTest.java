package app.settings.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The settings as the app component builds them at start: StoreProvider over the factories of the
 * two stores. A plain Application hosts them here, so that a test can write old preferences before
 * the first build, which the app itself makes as it starts. Each new build is a new launch over the
 * same "settings" preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsAccessorImplTest {

    @SuppressWarnings("unchecked")
    private static SettingsAccessor launch() {
        Context app = RuntimeEnvironment.getApplication();
        return (SettingsAccessor) new StoreProvider(new SharedPrefsStoreFactory(() -> app),
                MemoryStoreFactory.InstanceHolder.INSTANCE).get();
    }

    @Test
    public void settingsWrittenSurviveARelaunchButNotTheStateOfTheRun() {
        SettingsAccessor settings = launch();
        settings.setFontSize(5);
        settings.setHomepage("https://example.com/");
        WebFlags flags = settings.getFlags();
        flags.setFlag(8, false);
        settings.saveFlags(flags);
        settings.setNightMode(true);
        assertTrue(settings.isFirstLaunch());
        settings.setAgreementState(1);

        SettingsAccessor again = launch();
        assertEquals(5, again.getZoomLevel());
        assertEquals(70, again.getTextZoom());
        assertEquals("https://example.com/", again.getHomePage());
        assertEquals(3, again.getHomePageType());
        assertFalse(again.getWebFlags().isJavaScriptEnabled());
        assertFalse(again.isNightModeOn());
        assertFalse(again.isFirstLaunch());
    }

    @Test
    public void upgradeTurnsOldPreferencesIntoTheNewValuesOnce() {
        Locale.setDefault(Locale.US);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("searchweb", 2).putBoolean("java", false).putInt("homeskinchioce", 1).commit();

        SettingsAccessor settings = launch();
        assertEquals(-1, settings.getEngineId());
        assertEquals("https://www.google.com/search?q=", settings.getSearchTemplate());
        assertFalse(settings.getWebFlags().isJavaScriptEnabled());
        // no 3rdcookies key: third-party cookies stay blocked, as in the default flags
        assertFalse(settings.getWebFlags().isThirdPartyCookiesEnabled());
        // skin 1 gave radius 30 of 127 (version 2), which version 5 turned into 23 percent
        assertEquals(23, settings.getFavoritesDesign().getRadius());
        assertTrue(DefaultFlags.getInstance().isFlagFour());

        settings.setEngineId(-3);
        assertEquals(-3, launch().getEngineId());
        assertEquals(23, launch().getFavoritesDesign().getRadius());
    }

    @Test
    public void jsonRestoresEverySettingAndLeavesTheAccountOutUnlessAsked() throws Exception {
        SettingsAccessor settings = launch();
        settings.setSkin("dark");
        settings.setLogoHtml("<b>logo</b>");
        settings.setPassword("secret");
        settings.setUseCommonRules(false);
        settings.saveLogoDesign(new app.design.info.LogoDesignInfo(12345));
        JSONObject json = settings.exportSettings(true);
        assertFalse(settings.toJson(false).has("cloudpsw"));

        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .clear().commit();
        SettingsAccessor fresh = launch();
        assertNull(fresh.getSkin());
        assertTrue(fresh.importSettings(json));
        assertEquals(json.toString(), fresh.toJson(true).toString());
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", fresh.getCloudPassword());
        assertFalse(fresh.isFilterEnabled());
    }
}
