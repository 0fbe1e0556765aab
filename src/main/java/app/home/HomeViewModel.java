/*
 * Holds the home page's design objects, loaded once from settings at construction, and the
 * LiveData signals that HomeFragment observes. Each save method copies only the flags from the
 * given info into the held object, persists it, logs it, sets flag 4 and sets logoChanged to true,
 * which for background happens only when isChanged is true. The public LiveData fields are
 * read-only views of the MutableLiveData next to them; favoriteChanged and backgroundChanged are
 * never set in this class.
 */
package app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;

import timber.log.Timber;

public class HomeViewModel extends ViewModel {
    public final MutableLiveData<Boolean> logoChanged = new MutableLiveData<>();
    public LiveData<Boolean> logoChangedData = logoChanged;

    public final MutableLiveData<Void> reloadRequested = new MutableLiveData<>();
    public LiveData<Void> reloadRequestedData = reloadRequested;

    public final MutableLiveData<Boolean> favoriteChanged = new MutableLiveData<>();
    public LiveData<Boolean> favoriteChangedData = favoriteChanged;

    public final MutableLiveData<Boolean> backgroundChanged = new MutableLiveData<>();
    public LiveData<Boolean> backgroundChangedData = backgroundChanged;

    public final SettingsAccessor preferences;
    public final FavoritesDesignInfo favoriteDesign;
    public final LogoDesignInfo logoDesign;
    public final LogoStrokeDesignInfo logoStrokeDesign;
    public final SearchBoxDesignInfo searchBoxDesign;
    public final BackgroundDesignInfo backgroundDesign;

    /**
     * All five objects are fetched once, so later saves mutate these instances, and HomeFragment
     * reads backgroundDesign.flags from the same object.
     */
    public HomeViewModel() {
        preferences = PageHtml.getSettings();
        favoriteDesign = preferences.getFavoritesDesign();
        logoDesign = preferences.getLogoDesign();
        logoStrokeDesign = preferences.getLogoStrokeDesign();
        searchBoxDesign = preferences.getSearchBoxDesign();
        backgroundDesign = preferences.getBackgroundDesign();
    }

    /**
     * setValue(null) still notifies observers because LiveData tracks a version rather than
     * comparing values; like every setValue here, it must run on the main thread.
     */
    public void requestReload() {
        reloadRequested.setValue(null);
    }

    /**
     * Only flags is copied; any other field of info is ignored, and the held logoDesign is what
     * gets saved.
     */
    public void saveLogo(LogoDesignInfo info) {
        logoDesign.flags = info.flags;
        preferences.saveLogoDesign(logoDesign);
        Timber.d("logo design info: %s", logoDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        logoChanged.setValue(true);
    }

    public void saveFavorite(FavoritesDesignInfo info) {
        favoriteDesign.flags = info.flags;
        preferences.saveFavoritesDesign(favoriteDesign);
        Timber.d("favorite design info: %s", favoriteDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        // 触发刷新
        logoChanged.setValue(true);
    }

    public void saveBackground(BackgroundDesignInfo info, boolean isChanged) {
        backgroundDesign.flags = info.flags;
        preferences.saveBackgroundDesign(backgroundDesign);
        Timber.d("background design info: %s", backgroundDesign);

        DefaultFlags.getInstance().setFlag(4, true);
        if (isChanged) {
            // 触发刷新
            logoChanged.setValue(true);
        }
    }

    public void markChanged() {
        logoChanged.setValue(true);
    }
}
