/*
 * Hosts the browser UI: it applies the saved night mode and language before any view exists, then
 * fills one full-screen container with an agreement, startup or browser fragment. onCreate shows
 * the agreement fragment until the launch count reaches 1; after that it calls initializeBrowser.
 * initializeBrowser records the WebView package, a trimmed user agent and some flags in the
 * settings, then chooses the first fragment. Key events, leave hints, focus and configuration
 * changes go to the fragment tagged "BrowserFragment", which getBrowserFragment finds by that tag.
 * Night-mode changes go to visible Detachable fragments.
 */
package pridelin.blink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import timber.log.Timber;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import app.ui.webpage.AgreementFragment;
import app.di.AppComponent;
import app.browser.main.BrowserController;
import app.browser2.BrowserFragment;
import app.pageinfo.PlayerFragment;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.settings.store.PageRecord;
import app.settings.store.SettingsAccessor;
import app.browser.startup.StartupFragment;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.ui.config.ConfigManager;
import app.ui.config.SessionStarter;
import app.tasks.ActivityHelper;
import app.util.AppUtils;
import app.dialog.DialogBuilder;
import app.nav.fragment.Detachable;
import app.nav.fragment.IntentHandler;

/** The main activity of the application. */
public class MainFrameActivity extends FragmentActivity {
  /**
   * Set in onCreate before super.onCreate, so onConfigurationChanged and initializeBrowser can
   * read it without a null check.
   */
  public SettingsAccessor settings;

  @SuppressLint("UnsafeExperimentalUsageWarning")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Start time for the cost logged at the end of onCreate.
    final long t = SystemClock.uptimeMillis();
    Timber.d("Shell::onCreate");
    final BrowserApplication app = (BrowserApplication) getApplicationContext();
    (settings = ((AppComponent) BrowserApplication.component).settingsProvider.get())
        .setNightMode(AppUtils.isNightMode(this));
    // The theme has to be set before super.onCreate and setContentView, or the first views are
    // inflated with the wrong style.
    setTheme(settings.isNightModeOn() ? R.style.night_style : R.style.day_style);
    super.onCreate(savedInstanceState);
    final FrameLayout contentLayout = new FrameLayout(this);
    contentLayout.setId(R.id.fragment_container);
    contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    setContentView(contentLayout);
    // On re-creation the FragmentManager restores the earlier fragments, so new ones are added
    // only on a fresh start; adding them again would stack duplicates.
    if (savedInstanceState == null) {
      if (DefaultFlags.getInstance().isFlagOne() || DefaultFlags.getInstance().isFlagFour()) {
        // ActivityHelper.handle runs off the main thread, so it does not hold up the first frame.
        BrowserUtils.runInBackground(
            new Runnable() {
              @Override
              public final void run() {
                ActivityHelper.handle(MainFrameActivity.this);
              }
            });
      }
      // A launch count below 1 shows the agreement screen instead of the browser;
      // initializeBrowser is then not called from here.
      if (settings.getLaunchCount() < 1) {
        AppUtils.replaceFragmentInContainer(this, AgreementFragment.class, null, null);
      } else {
        initializeBrowser();
      }
    }
    Timber.d("Shell::onCreate, cost time: %d", SystemClock.uptimeMillis() - t);
  }

  @Override
  public void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    if (intent == null) {
      return;
    }
    // Fragments are offered the intent in FragmentManager order, and the first handleIntent that
    // returns true stops the loop.
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if ((fragment instanceof IntentHandler) && ((IntentHandler) fragment).handleIntent(intent)) {
        break;
      }
    }
  }

  @Override
  public void onUserLeaveHint() {
    final BrowserFragment current = getBrowserFragment();
    // Picture-in-picture starts only when the browser fragment is ready, the device has the
    // feature and the player fragment reports that it entered the mode; otherwise only the
    // superclass runs.
    if (current != null
        && current.isReady()
        && AppUtils.hasPipFeature(current.getActivity())
        && null != current.getPlayerFragment()
        && current.getPlayerFragment().enterPictureInPicture()) {
      final DialogBuilder dialogBuilder = DialogBuilder.instance;
      // A showing shared dialog is dismissed; a hidden one only has its static reference cleared.
      if (dialogBuilder != null) {
        if (dialogBuilder.dialog.isShowing()) {
          DialogBuilder.instance.dialog.dismiss();
        } else {
          DialogBuilder.instance = null;
        }
      }
      // isLocked is read again before the second back, so if the first back leaves the fragment
      // locked the second is skipped.
      if (!current.isLocked()) {
        current.getNavigationController().back();
      }
      if (!current.isLocked()) {
        current.getNavigationController().back();
      }
      final String tag = PlayerFragment.TAG;
      current.enterBackground();
      // Any dialog fragment under the browser fragment is dismissed so that none stays open while
      // the player runs in picture-in-picture.
      for (Fragment fragment : current.getChildFragmentManager().getFragments()) {
        if (fragment instanceof DialogFragment) {
          ((DialogFragment) fragment).dismiss();
        }
      }
    }
    super.onUserLeaveHint();
  }

  @SuppressLint("RestrictedApi")
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    final BrowserFragment current = getBrowserFragment();
    // Until the browser fragment exists and is ready, keys get default dispatch.
    if (current == null || !current.isReady()) {
      return super.dispatchKeyEvent(event);
    }
    boolean consumed = false;
    if (event != null) {
      final int keyCode = event.getKeyCode();
      final int action = event.getAction();
      if (action != KeyEvent.ACTION_DOWN) {
        // Of the non-down actions, only the up of a shortcut key while locked is consumed, so the
        // up that follows a handled down does not reach the default handlers.
        consumed = action == KeyEvent.ACTION_UP && current.isLocked() && current.isShortcut(keyCode);
      } else if (KeyEvent.KEYCODE_ESCAPE == keyCode && !current.isLocked()) {
        current.getNavigationController().back();
        consumed = true;
      } else if (current.isLocked()) {
        // A false handled means the key was not handled here and falls through to
        // super.dispatchKeyEvent.
        boolean handled = true;
        switch (keyCode) {
            // left/right shortcut key
          case KeyEvent.KEYCODE_DPAD_LEFT:
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (event.isAltPressed()) {
              current.runCommand(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 12 : 13);
            } else {
              handled = false;
            }
            break;
            // volume key
          case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys become commands only with no pending dialog or popup and a scrollable
            // page; otherwise they keep their normal volume action.
            if (current.pendingDialog == null
                && current.pendingPopup == null
                && current.scroller.canScroll()) {
              current.runCommand(25);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (current.pendingDialog == null
                && current.pendingPopup == null
                && current.scroller.canScroll()) {
              current.runCommand(26);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_T:
            if (event.isCtrlPressed()) {
              current.runCommand(5);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_U:
            if (event.isCtrlPressed()) {
              current.runCommand(24);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_PAGE_UP:
          case KeyEvent.KEYCODE_PAGE_DOWN:
            AppUtils.scrollPage(
                current.getPageView(), keyCode == KeyEvent.KEYCODE_PAGE_UP ? 2 : 3);
            break;
          case KeyEvent.KEYCODE_HOME:
            if (event.isAltPressed()) {
              current.controller.openHome();
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_B:
            if (event.isCtrlPressed() && event.isShiftPressed()) {
              current.runCommand(7);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_L:
            if (event.isCtrlPressed()) {
              current.runCommand(4);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_R:
            if (event.isCtrlPressed()) {
              current.runCommand(1);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_W:
            if (event.isCtrlPressed()) {
              current.runCommand(9);
            } else {
              handled = false;
            }
            break;

            // tab shortcut key
          case KeyEvent.KEYCODE_TAB:
            if (event.isCtrlPressed()) {
              current.runCommand(event.isShiftPressed() ? 10 : 11);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_MENU:
            if (keyCode == KeyEvent.KEYCODE_MENU || event.isAltPressed()) {
              current.toggleMenu();
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_SEARCH:
            current.runCommand(4);
            break;
          case KeyEvent.KEYCODE_ESCAPE:
            current.closeFindBar();
            break;

            // function key
          case KeyEvent.KEYCODE_F3:
            current.runCommand(14);
            break;
          case KeyEvent.KEYCODE_F5:
            current.runCommand(1);
            break;
          case KeyEvent.KEYCODE_1:
          case KeyEvent.KEYCODE_2:
          case KeyEvent.KEYCODE_3:
          case KeyEvent.KEYCODE_4:
          case KeyEvent.KEYCODE_5:
          case KeyEvent.KEYCODE_6:
          case KeyEvent.KEYCODE_7:
          case KeyEvent.KEYCODE_8:
          case KeyEvent.KEYCODE_9:
            if (event.isCtrlPressed()) {
              final BrowserController controller = current.controller;
              // Ctrl+1 to Ctrl+8 select tabs 0 to 7 through keyCode minus KEYCODE_1; Ctrl+9
              // selects the last tab, so with 5 tabs it picks index 4.
              final int index =
                  keyCode == KeyEvent.KEYCODE_9
                      ? current.tabManager.getTabCount() - 1
                      : (keyCode - KeyEvent.KEYCODE_1);
              controller.tabs.selectAt(index);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_D:
            if (event.isCtrlPressed()) {
              current.runCommand(6);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_F:
            if (event.isCtrlPressed()) {
              current.runCommand(14);
            } else if (event.isAltPressed()) {
              current.toggleMenu();
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_G:
            if (event.isCtrlPressed()) {
              current.runCommand(event.isShiftPressed() ? 21 : 22);
            } else {
              handled = false;
            }
            break;
          case KeyEvent.KEYCODE_H:
            if (event.isCtrlPressed()) {
              current.runCommand(8);
            } else {
              handled = false;
            }
            break;
          default:
            handled = false;
            break;
        }
        consumed = handled;
      }
    }
    // A consumed event never reaches super.dispatchKeyEvent because of the short-circuit.
    return consumed || super.dispatchKeyEvent(event);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    Timber.d("BrowserApp::onConfigurationChanged, check shouldNightMode2Change");
    super.onConfigurationChanged(newConfig);
    // Work is done only when setNightMode returns true; otherwise the theme and fragments stay as
    // they are.
    if (settings.setNightMode(AppUtils.isNightMode(this))) {
      final boolean night = settings.isNightModeOn();
      setTheme(night ? R.style.night_style : R.style.day_style);
      for (Fragment fragment : getSupportFragmentManager().getFragments()) {
        // Hidden fragments are skipped and receive no detach call here.
        if (fragment != null && !fragment.isHidden() && (fragment instanceof Detachable)) {
          ((Detachable) fragment).detach(night);
        }
      }
      Timber.d("BrowserApp::shouldNightModeChange, setTheme. night: %s", night);
    }
  }

  @Override
  public void attachBaseContext(final Context base) {
    // The language comes from the settings, not the system; an empty value leaves the base context
    // unchanged.
    final String language = PageHtml.getSettings().getLanguage();
    Context newBase = base;
    if (!TextUtils.isEmpty(language)) {
      final Configuration configuration =
          new Configuration(base.getResources().getConfiguration());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        final String oldTags = newBase.getResources().getConfiguration().getLocales().toLanguageTags();
        // The chosen language is put first and one copy of it is removed from the current list.
        // For example, language "fr" with tags "en-US,fr": the pattern matches ",fr", which gives
        // "fr,en-US".
        configuration.setLocales(
            LocaleList.forLanguageTags(
                String.format(
                    "%1$s,%2$s", language, oldTags.replaceFirst(String.format("(^|,)%1$s$|%1$s,", language), ""))));
      } else {
        configuration.setLocale(LocaleIconUtils.parseLocaleTag(language));
      }
      if (Build.VERSION.SDK_INT >= 24) {
        // The process-wide default locale is also changed, so Locale-based formatting follows the
        // chosen language, not only resources.
        LocaleList.setDefault(configuration.getLocales());
      } else {
        Locale.setDefault(configuration.locale);
      }
      newBase = newBase.createConfigurationContext(configuration);
    }
    super.attachBaseContext(newBase);
  }

  public void initializeBrowser() {
    final ConfigManager manager = ConfigManager.getInstance();
    // The analytics session is built only once per process, tracked by
    // ConfigManager.sessionStarted.
    if (!manager.sessionStarted) {
      final String versionName = AppUtils.getVersionName(this);
      // Only version names of exactly 5 or 10 characters in the isVersionFormat shape pass, such
      // as "1.2.3" or "1.2.3.beta"; other builds start no session.
      if (versionName != null
          && (!versionName.isEmpty() && (versionName.length() == 5 || versionName.length() == 10))
          && isVersionFormat(versionName.split("\\."))) {
        final SessionStarter starter = new SessionStarter(manager);
        // Log level 3 with a continue-session time of 10000 ms, so a return within 10 seconds
        // keeps the same session.
        new FlurryAgent.Builder()
            .withLogEnabled(true)
            .withLogLevel(3)
            .withContinueSessionMillis(10000L)
            .withListener(starter)
            .build(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setReportLocation(false);
      }
    }
    PackageInfo packageInfo;
    // From Android O the public API is used; on older releases the AppUtils helpers are tried, and
    // any reflection exception leaves the package unknown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      packageInfo = WebView.getCurrentWebViewPackage();
    } else {
      try {
        packageInfo = AppUtils.getLoadedWebViewPackageInfo();
        if (packageInfo == null) {
          packageInfo = AppUtils.getWebViewPackageInfo(this);
        }
      } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
          | InvocationTargetException ignore) {
        packageInfo = null;
      }
    }
    final PageRecord record;
    // With no WebView package the settings get a null record.
    if (packageInfo == null) {
      record = null;
    } else {
      // The major version is the text before the first dot, so "120.0.1" gives 120; no dot, a
      // leading dot or a non-number gives 0.
      final int dotIndex = packageInfo.versionName.indexOf('.');
      if (dotIndex > 0) {
        int majorVersion = 0;
        try {
          majorVersion = Integer.parseInt(packageInfo.versionName.substring(0, dotIndex));
        } catch (NumberFormatException ex) {
          Timber.w(ex);
        }
        record =
            new PageRecord(
                packageInfo.packageName,
                packageInfo.versionName,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode()
                    : packageInfo.versionCode,
                majorVersion);
      } else {
        record =
            new PageRecord(
                packageInfo.packageName,
                packageInfo.versionName,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode()
                    : packageInfo.versionCode,
                0);
      }
    }
    final SettingsAccessor settingsAccessor = PageHtml.getSettings();
    settingsAccessor.setWebViewRecord(record);
    String userAgent = WebSettings.getDefaultUserAgent(this);
    if (userAgent != null && !userAgent.isEmpty()) {
      // Drop the "; wv" token and the " Version/..." part from the WebView user agent.
      final int wvStart = userAgent.indexOf("; wv");
      if (wvStart >= 0) {
        final StringBuilder sb = new StringBuilder(userAgent);
        sb.delete(wvStart, wvStart + 4);
        final int versionStart = sb.indexOf(" Version/");
        if (versionStart >= 0) {
          // The version token runs up to the next space, or to the end when no space follows; the
          // leading space is removed with it.
          int versionEnd = sb.indexOf(" ", versionStart + 1);
          if (versionEnd < 0) {
            versionEnd = sb.length();
          }
          if (versionEnd > versionStart) {
            sb.delete(versionStart, versionEnd);
          }
        }
        userAgent = sb.toString();
      }
    }
    // A null or empty default user agent is stored as it is.
    settingsAccessor.setUserAgent(userAgent);
    final FlagSet flagSet = settingsAccessor.getFlagSet();
    // From Android O the flag is always set; the ROM probe runs only on older releases.
    boolean show = true;
    // Below Android O the flag is turned off only on EMUI.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      String rom = "FLYME";
      if (!TextUtils.isEmpty(AppUtils.readGetprop("ro.miui.ui.version.name"))) {
        rom = "MIUI";
      } else if (!TextUtils.isEmpty(AppUtils.readGetprop("ro.build.version.emui"))) {
        rom = "EMUI";
      } else if (!TextUtils.isEmpty(AppUtils.readGetprop("ro.build.version.opporom"))) {
        rom = "OPPO";
      } else if (!TextUtils.isEmpty(AppUtils.readGetprop("ro.vivo.os.version"))) {
        rom = "VIVO";
      } else if (!TextUtils.isEmpty(AppUtils.readGetprop("ro.smartisan.version"))) {
        rom = "SMARTISAN";
      } else if (!Build.DISPLAY.toUpperCase().contains("FLYME")) {
        rom = Build.MANUFACTURER.toUpperCase();
      }
      show = !rom.equals("EMUI");
    }
    flagSet.setFlag(4194304, show);
    // The flag set's enabled field depends on whether the network type differs from 2.
    settingsAccessor.getFlagSet().enabled = BrowserUtils.getNetworkType(this) != 2;
    // With no saved last URL a StartupFragment opens with argument code 1; otherwise the browser
    // fragment opens directly.
    if (settings.getLastUrl() == null) {
      final int direct = StartupFragment.DIRECT;
      final Bundle inputArgs = new Bundle();
      inputArgs.putInt("code", 1);
      AppUtils.replaceFragmentInContainer(this, StartupFragment.class, inputArgs, null);
    } else {
      AppUtils.replaceFragmentInContainer(
          this, BrowserFragment.class, null, "BrowserFragment");
    }
  }

  public BrowserFragment getBrowserFragment() {
    // Returns null when no fragment has the tag or it is another type; every caller here checks
    // for null.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("BrowserFragment");
    if (fragment instanceof BrowserFragment) {
      return (BrowserFragment) fragment;
    }
    return null;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    final BrowserFragment current = getBrowserFragment();
    if (current != null) {
      // Focus changes reach the browser fragment only while it is attached.
      current.onWindowFocused();
    }
  }

  /**
   * Accepts 3 or 4 dot-separated parts, and a fourth part must be exactly "beta". Each of the
   * first three must be one digit, with the first digit 1 to 9, so "0.1.2" and "1.10.0" fail.
   */
  private static boolean isVersionFormat(final String[] array) {
    if (array.length < 3 || array.length > 4 || (array.length == 4 && !"beta".equals(array[3]))) {
      return false;
    }
    for (int i = 0; i < 3; ++i) {
      if (array[i] == null
          || (array[i].length() != 1
              || (!(array[i].charAt(0) >= (i == 0 ? '1' : '0')
                  && array[i].charAt(0) <= '9')))) {
        return false;
      }
    }
    return true;
  }
}
