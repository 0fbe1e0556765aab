package app.home;

import androidx.lifecycle.LiveData;

import c.j.c0;
import c.j.r;

import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;

/**
 * Design objects are read from settings once and then updated in place by the save methods. The
 * fragment observes these LiveData fields.
 */
public class HomeViewModel extends c0 {
    public final r<Boolean> logoChanged = new r<>();
    public LiveData<Boolean> logoChangedData = logoChanged;

    public final r<Void> reloadRequested = new r<>();
    public LiveData<Void> reloadRequestedData = reloadRequested;

    public final r<Boolean> favoriteChanged = new r<>();
    public LiveData<Boolean> favoriteChangedData = favoriteChanged;

    public final r<Boolean> backgroundChanged = new r<>();
    public LiveData<Boolean> backgroundChangedData = backgroundChanged;

    public final SettingsAccessor preferences;
    public final FavoritesDesignInfo favoriteDesign;
    public final LogoDesignInfo logoDesign;
    public final LogoStrokeDesignInfo logoStrokeDesign;
    public final SearchBoxDesignInfo searchBoxDesign;
    public final BackgroundDesignInfo backgroundDesign;

    public HomeViewModel() {
        preferences = PageHtml.getSettings();
        favoriteDesign = preferences.getFavoritesDesign();
        logoDesign = preferences.getLogoDesign();
        logoStrokeDesign = preferences.getLogoStrokeDesign();
        searchBoxDesign = preferences.getSearchBoxDesign();
        backgroundDesign = preferences.getBackgroundDesign();
    }

    /**
     * The fragment answers this with refreshBackground, which re-reads the background image.
     */
    public void requestReload() {
        reloadRequested.k(null);
    }

    /**
     * Only flags are copied from info. The held instance is what gets saved, so all other fields
     * of info are discarded.
     */
    public void saveLogo(LogoDesignInfo info) {
        logoDesign.flags = info.flags;
        preferences.saveLogoDesign(logoDesign);
        q.a.a.d.a("logo design info: %s", logoDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        // The fragment answers logoChanged with refreshPage. saveFavorite and saveBackground post
        // this same event.
        logoChanged.k(true);
    }

    public void saveFavorite(FavoritesDesignInfo info) {
        favoriteDesign.flags = info.flags;
        preferences.saveFavoritesDesign(favoriteDesign);
        q.a.a.d.a("favorite design info: %s", favoriteDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        // 触发刷新
        logoChanged.k(true);
    }

    /**
     * Flags are saved whatever isChanged is; isChanged only decides whether the page refresh event
     * is posted.
     */
    public void saveBackground(BackgroundDesignInfo info, boolean isChanged) {
        backgroundDesign.flags = info.flags;
        preferences.saveBackgroundDesign(backgroundDesign);
        q.a.a.d.a("background design info: %s", backgroundDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        if (isChanged) {
            // 触发刷新
            logoChanged.k(true);
        }
    }

    public void markChanged() {
        logoChanged.k(true);
    }
}
