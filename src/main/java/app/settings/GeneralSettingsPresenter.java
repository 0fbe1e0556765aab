/*
 * Routes each click in the general settings list to a handler chosen by the item's id. Some
 * handlers flip one bit in the shared settingsFlags and persist it, some open a dialog whose
 * listener object writes the choice back later, some replace the host fragment with a sub-screen,
 * and some start an activity-result launcher. Settings, context, fragment and adapter are all
 * reached by casting host to SettingsFragment2.Host, so host must be set before any click arrives.
 * The two choice bars and the font-size panel are built once, kept in fields, and reused on later
 * opens. loadBrowserPackages must fill browserPackages before item 15 is opened, and searchResults
 * must be filled before item 11 is opened.
 */
package app.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.dialog.CheckListAdapter;
import app.dialog.DialogBuilder;
import app.download3.BrowserPackageList;
import app.download.ui.MenuFragment;
import app.player.controls.ChoiceBar;
import app.settings.db.SettingsData;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.ui.config.ConfigManager;
import app.ui.constants.Constants;
import l.c.e.layout.ViewBuilder;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.LaunchIntentClickListener;
import app.util2.LocaleIconUtils;
import app.util2.StartIntentClickListener;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;
import pridelin.blink.R;

import timber.log.Timber;

/**
 * Handles clicks on the items of the general settings list.
 */
public class GeneralSettingsPresenter implements SettingsAdapter.OnSettingClickListener {

    /**
     * Read only through a cast to SettingsFragment2.Host. A host of any other type makes every
     * accessor below throw ClassCastException.
     */
    public HostMarker host;

    public ActivityResultLauncher<String> textLauncher;
    /**
     * Item 22 launches this with the export file name it builds.
     */
    public ActivityResultLauncher<String> createDocumentLauncher;
    /**
     * Item 21 launches this with the MIME filter text/plain.
     */
    public ActivityResultLauncher<String[]> openDocumentLauncher;
    /**
     * openDownloadDirPicker launches this with the saved download directory when that is a content
     * URI, and with null otherwise.
     */
    public ActivityResultLauncher<Uri> fileUriLauncher;
    public ActivityResultLauncher<String[]> requestPermissionLauncher;
    /** Opens the bookmark HTML file to import (item 20, second entry). */
    public ActivityResultLauncher<String[]> importLauncher;
    /**
     * Appended after an underscore as the last part of the export file name built for item 22.
     */
    public String exportSuffix = "";

    /**
     * Supplies the titles for the item 11 dialog, so it must be non-null before that item is
     * clicked.
     */
    public List<SettingsData> searchResults;
    /**
     * Index into searchResults that item 11 preselects. getSelectedEntryName treats any value
     * outside the list, such as the initial -1, as no selection.
     */
    public int searchIndex = -1;
    /**
     * Two parallel rows filled by loadBrowserPackages: row 0 holds package names and row 1 holds
     * display labels. The empty initial array has no row 1, so item 15 throws until the array is
     * loaded.
     */
    public String[][] browserPackages = new String[0][0];
    /**
     * Position in both rows of the saved browser package. Item 15 preselects it.
     */
    public int browserPackageIndex = 0;
    /**
     * Built on the first open of item 7 and reused afterwards, so the user's highlight and styling
     * survive between dialogs.
     */
    public ChoiceBar bottomBar = null;
    public ChoiceBar layoutBar = null;
    /**
     * Holds the layout with the preview text and seek bar that item 12 builds once and places into
     * each new dialog.
     */
    public View fontSizePanel = null;

    // Общие настройки в виде флагов
    public WebFlags settingsFlags;

    /**
     * Empty marker type. The code only ever casts it to SettingsFragment2.Host to reach the
     * fragment.
     */
    public interface HostMarker { }

    /**
     * Item 30 writes through setBooleanSetting and every other id goes to
     * onAdditionalSettingClick. After either path the flags are saved and bit 128 is raised on
     * every click, even for items that only open a dialog. A dialog choice made later is therefore
     * not covered by this save, which is why such listeners save for themselves.
     */
    @Override
    public void onItemClick(View view,
                            SettingItem settingItem,
                            int itemPosition) {
        if (settingItem.itemId != 30) {
            onAdditionalSettingClick(view, settingItem, itemPosition);
        } else {
            getSettings().setBooleanSetting(settingItem.toggle());
        }

        // Save boolean flags
        getSettings().saveFlags(settingsFlags);
        // Raises bit 128 of the DefaultFlags singleton after each save, as the per-item branches
        // that save immediately also do.
        DefaultFlags.getInstance().setFlag(128, true);

        notifyItemChanged(itemPosition);
    }


    /**
     * Each case either stores the boolean that settingItem.toggle() returns into one settingsFlags
     * bit, or opens a screen or dialog. Bits written here reach storage through the saveFlags call
     * in onItemClick after this method returns. Ids with no case fall through and change nothing.
     */
    void onAdditionalSettingClick(View view,
                                  SettingItem settingItem,
                                  int itemPosition) {
        DialogBuilder builder;

        switch (settingItem.itemId) {
        case 1: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "cloud");
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    CloudFragment.class, null,
                    CloudFragment.class.getSimpleName());
            break;
        }
        case 33: {
            settingsFlags.setFlag(8,
                    settingItem.toggle());
            break;
        }
        case 34: {
            settingsFlags.setFlag(512,
                    settingItem.toggle());
            break;
        }
        case 38: {
            settingsFlags.setFlag(524288,
                    settingItem.toggle());
            break;
        }
        // Saves at once rather than waiting for onItemClick. When the item ends up checked, it
        // shows an informational dialog whose button has no action attached.
        case 35: {
            settingsFlags.setFlag(4096,
                    settingItem.toggle());
            // Save immediately
            getSettings().saveFlags(settingsFlags);
            DefaultFlags.getInstance().setFlag(128, true);

            if (settingItem.isChecked()) {
                Context context = getContext();
                AppUtils.showPlainConfirmDialog(context,
                        context.getString(R.string.r4),
                        context.getString(R.string.r5),
                        null);
            }
            break;
        }
        case 36: {
            settingsFlags.setFlag(256,
                    settingItem.toggle());
            // Save immediately
            getSettings().saveFlags(settingsFlags);
            DefaultFlags.getInstance().setFlag(128, true);
            break;
        }
        // Bit 2 is set together with a request for fine location permission. Unchecking clears the
        // bit but does nothing about a permission already granted.
        case 60: {
            // Request permission
            if (settingItem.toggle()) {
                settingsFlags.setFlag(2, true);
                AppUtils.requestPermissions(getHostFragment(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                settingsFlags.setFlag(2, false);
            }
            break;
        }
        case 61: {
            // Set boolean flag
            settingsFlags.setFlag(128, settingItem.toggle());
            break;
        }
        case 63: {
            settingsFlags.setFlag(4,
                    settingItem.toggle());
            break;
        }
        case 64: {
            settingsFlags.setFlag(65536,
                    settingItem.toggle());
            break;
        }
        case 65: {
            settingsFlags.setFlag(1048576,
                    settingItem.toggle());
            break;
        }
        case 39: {
            // Save boolean flag
            settingsFlags.setFlag(2097152,
                    settingItem.toggle());
            break;
        }
        // Persists immediately but does not raise DefaultFlags bit 128 here. onItemClick raises
        // that bit right afterwards anyway.
        case 32: {
            // Set boolean flag
            settingsFlags.setFlag(32768,
                    settingItem.toggle());
            // Save immediately
            getSettings().saveFlags(settingsFlags);
            break;
        }
        case 2: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "ua");
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    UserAgentListFragment.class, null,
                    UserAgentListFragment.class.getSimpleName());
            break;
        }
        // The lambda runs after onItemClick has already saved and returned. It therefore stores
        // the chosen index, saves, raises bit 128 and rewrites the row description from array b on
        // its own, then refreshes the row.
        case 37: {
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.bl);
            builder.setSingleChoiceItems(R.array.b,
                                         settingsFlags.getFlagState(),
                                         (parent, itemView, which, id) -> {
                                             settingsFlags.setFlagState(which);
                                             // Save immediately
                                             getSettings().saveFlags(settingsFlags);
                                             DefaultFlags.getInstance().setFlag(128, true);

                                             // update description
                                             settingItem.description = AppUtils.getStringArrayItem(getContext(), R.array.b, settingsFlags.getFlagState());
                                             notifyItemChanged(itemPosition);
                                         });
            builder.show();
            break;
        }
        case 4: {
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    MenuFragment.class, null,
                    MenuFragment.class.getSimpleName());
            break;
        }
        case 5: {
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    DomainListFragment.class, null,
                    DomainListFragment.class.getSimpleName());
            break;
        }
        case 6: {
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    AppearanceSettingsFragment.class, null,
                    AppearanceSettingsFragment.class.getSimpleName());
            break;
        }
        case 7: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "bar_hide");
            // A view can have only one parent. On a later open the cached bar is first detached by
            // clearing the container it was placed in by the previous dialog.
            if (bottomBar == null) {
                bottomBar = new ChoiceBar(getContext());
                int[] toggleIcons = {R.drawable.ac, R.drawable.ad, R.drawable.ae};
                bottomBar.setItemTextColor(AppUtils.resolveThemeAttr(getContext(),
                        R.attr.a4));
                bottomBar.setItemHighlightColor(ContextCompat.getColor(getContext(), R.color.v));
                bottomBar.setItemDrawableTint(AppUtils.resolveThemeAttr(getContext(),
                        R.attr.a2));
                bottomBar.setItemDrawaleHeight(UiUtils.dpToPx(getContext(), 90.0F));
                bottomBar.setItemDrawableWidth(UiUtils.dpToPx(getContext(), 50.0F));
                bottomBar.setItemTextSize(getContext().getResources().
                        getDimensionPixelSize(R.dimen.a6));
                bottomBar.setItemBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.r));
                // The saved bar mode is passed to populate as the initial highlight.
                int currentValue = getSettings().getBarMode();

                bottomBar.populate(R.array.e, toggleIcons, currentValue);
            } else { // second call
                ((ViewGroup)bottomBar.getParent()).removeAllViews();
            }
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.gq);
            builder.params.customView = bottomBar;
            builder.show();

            // The listener is attached after show and recreated on each open, so it receives this
            // open's builder rather than one from an earlier dialog.
            bottomBar.setHighlightChangedListener(
                    new ChoiceCallback(this, settingItem, itemPosition, builder));
            break;
        }
        case 8: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "layout");
            // Built like bottomBar, with a different icon set, and preselected from getLayoutMode.
            if (layoutBar == null) {
                layoutBar = new ChoiceBar(getContext());
                int[] toggleIcons = {R.drawable.ac, R.drawable.ab, R.drawable.aa};

                layoutBar.setItemTextColor(AppUtils.resolveThemeAttr(getContext(),
                        R.attr.a4));
                layoutBar.setItemHighlightColor(ContextCompat.getColor(getContext(), R.color.v));
                layoutBar.setItemDrawableTint(AppUtils.resolveThemeAttr(getContext(),
                        R.attr.a2));
                layoutBar.setItemDrawaleHeight(UiUtils.dpToPx(getContext(), 90.0F));
                layoutBar.setItemDrawableWidth(UiUtils.dpToPx(getContext(), 50.0F));
                layoutBar.setItemBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.r));
                layoutBar.setItemTextSize(getContext().getResources().
                        getDimensionPixelSize(R.dimen.a6));

                Timber.d("size: %d",
                        getContext().getResources().
                                getDimensionPixelSize(R.dimen.a5));
                getContext().getResources().getStringArray(R.array.m);

                layoutBar.populate(R.array.m, toggleIcons, getSettings().getLayoutMode());
            } else { // second call
                ((ViewGroup)layoutBar.getParent()).removeAllViews();
            }

            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.q8);
            builder.params.customView = layoutBar;
            builder.show();

            // The listener is recreated on each open so it holds the current builder and row
            // position.
            layoutBar.setHighlightChangedListener(
                    new ChoiceSelectListener(this, settingItem, itemPosition, builder));
            break;
        }
        // Stores the inverse of the toggle result. Bit 16384 is set when toggle() returns false
        // and cleared when it returns true.
        case 62: {
            settingsFlags.setFlag(16384, !settingItem.toggle());
            break;
        }
        // The language map gets an extra entry keyed by the empty string for the system default.
        // The keys are then sorted and the labels copied in the same order. choiceId stays 0 when
        // the saved language matches no key.
        case 9: {
            Map<String, String> responsesMap = LocaleIconUtils.supportedLanguages();
            // Add system as a default language
            responsesMap.put("", getContext().getString(R.string.gj));
            String[] responses = responsesMap.keySet().toArray(new String[0]);
            Arrays.sort(responses);
            int choiceId = 0;
            String[] values = new String[responses.length];
            String currentValue = getSettings().getLanguage();

            // Walks the sorted keys once to find the saved language's row and to build the label
            // array in the same order, so row i of the dialog maps back to responses[i].
            for (int i = 0, size = responses.length; i < size; i++) {
                if (responses[i].equals(currentValue)) {
                    choiceId = i;
                }
                values[i] = responsesMap.get(responses[i]);
            }
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.i2);

            builder.setSingleChoiceList(values, choiceId,
                    new ChoiceClickListener(this, choiceId, responses,
                            settingItem, itemPosition));

            builder.show();
            break;
        }
        case 10: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "homepage");
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.h9);
            // The saved homepage item is used directly as the preselected row of array f.
            builder.setSingleChoiceItems(R.array.f,
                    getSettings().getHomepageItem(),
                    new HomePageItemListener(this, settingItem,
                            itemPosition));
            builder.show();
            break;
        }
        case 11: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "search");
            // Builds the title list in the same order as searchResults, so a picked row index is
            // also an index into searchResults.
            int size = searchResults.size();
            String[] searchTitles = new String[size];
            for (int i = 0; i < size; i++) {
                searchTitles[i] = searchResults.get(i).title;
            }
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.lg);

            builder.setSingleChoiceList(searchTitles, searchIndex,
                    new UserAgentItemClickListener(this,
                            settingItem, itemPosition, searchTitles));

            builder.show();
            break;
        }
        // Font size uses a custom panel: a vertical layout holding a preview TextView above a
        // themed SeekBar. The seek bar's setup object receives the preview, row and position so it
        // can react to changes.
        case 12: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "font_size");
            builder = DialogBuilder.create(getContext());
            if (fontSizePanel == null) {
                ViewBuilder<LinearLayout> layoutBuilder = new ViewBuilder<>(new LinearLayout(getContext()));
                layoutBuilder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                layoutBuilder.spec.listener = VerticalLayoutSetup.INSTANCE;
                LinearLayout layout = layoutBuilder.build();

                ViewBuilder<TextView> textBuilder = new ViewBuilder<>(new TextView(getContext()));
                textBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                textBuilder.setPadding(0, 48, 0, 48, 1);
                textBuilder.spec.listener = new PreviewTextSetup(this);
                TextView previewText = textBuilder.build();

                ViewBuilder<SeekBar> seekBuilder = new ViewBuilder<>(new SeekBar(new ContextThemeWrapper(getHostFragment().requireActivity(), R.style.v)));
                seekBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                seekBuilder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                seekBuilder.setPadding(16, 0, 16, 0, 1);
                seekBuilder.setMargins(16, 0, 16, 16, 1);
                seekBuilder.spec.listener = new SwatchSeekBarSetup(this, previewText, settingItem, itemPosition);

                SeekBar seekBar = seekBuilder.build();

                layout.addView(previewText);
                layout.addView(seekBar);

                // Stored size and progress run in opposite directions: progress = 5 - size. For
                // example, a saved size of 3 gives progress 2, which FontSizeListener shows at
                // scale 1.0.
                int progress = 5 - getSettings().getFontSize();
                seekBar.setProgress(progress);
                fontSizePanel = layout;
            } else { // second call
                ((ViewGroup)fontSizePanel.getParent()).removeView(fontSizePanel);
            }

            builder.params.customView = fontSizePanel;
            builder.show();

            break;
        }
        case 13: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "orientation");
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.k_);
            // Orientation is stored 1-based while the dialog rows are 0-based. A stored 1 selects
            // row 0.
            builder.setSingleChoiceItems(R.array.k,
                    getSettings().getOrientation() - 1,
                    new ArrayChoiceListener2(this, settingItem,
                            itemPosition));
            builder.show();
            break;
        }
        case 14: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "download_dir");
            // When the saved directory equals Environment.DIRECTORY_DOWNLOADS, the picker opens at
            // once. Otherwise a two-entry list is shown first and handled by
            // SelectionClickListener.
            String downloadDir = getSettings().getDownloadDir();
            if (Environment.DIRECTORY_DOWNLOADS.equals(downloadDir)){
                // No dialog needed
                openDownloadDirPicker();
            } else {
                builder = DialogBuilder.create(getContext());
                builder.setTitle(R.string.es);
                final String[] labels = new String[]{
                        getContext().getString(R.string.r),
                        getContext().getString(R.string.h),
                };

                builder.setItems(labels, new SelectionClickListener(this));
                builder.show();
            }
            break;
        }
        case 15: {
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.b4);
            // Shows the label row of browserPackages with browserPackageIndex preselected.
            builder.setSingleChoiceList(browserPackages[1], browserPackageIndex,
                    new OptionClickListener(this, settingItem, itemPosition));

            builder.show();

            break;
        }
        case 40: {
            // With no toggles yet, an explanatory dialog with a checkbox is shown, and OK goes to
            // OpenPageClickListener. Otherwise the toggle list screen opens directly.
            if (getSettings().getToggleCount() == 0) {
                builder = DialogBuilder.create(getContext());
                builder.setTitle(R.string.p9);
                builder.setMessage(R.string.iq);
                builder.setCheckBox(R.string.p_, false);
                builder.params.cancelable = true;
                builder.setPositiveButton(android.R.string.ok,
                        new OpenPageClickListener(this));
                builder.setNegativeButtonListener(android.R.string.cancel, null);

                builder.show();

            } else {
                AppUtils.replaceFragment(getHostFragment(),
                        R.id.fragment_container,
                        ToggleListFragment.class, null,
                        ToggleListFragment.class.getSimpleName());
            }
            break;
        }
        case 25: {
            final String[] choices = new String[] {
                    getContext().getString(R.string.y),
                    getContext().getString(R.string.g),
                    getContext().getString(R.string.pc),
                    getContext().getString(R.string.a1),
                    getContext().getString(R.string.lg)
            };

            // Bits 1, 2, 4, 8 and 16 of the privacy value map to list rows 0 to 4. For example, 21
            // (binary 10101) checks rows 0, 2 and 4. Only the first enabledCount slots of the
            // 10-slot buffer are filled, and copyOf trims the rest.
            int currentValue = getSettings().getPrivacyFlags();
            int[] enabledItems = new int[10];
            int enabledCount = 0;
            for (int i = 0, bit = 1; i < 5; i++, bit <<= 1) {
                if ((currentValue & bit) != 0) {
                    enabledItems[enabledCount++] = i;
                }
            }
            builder = DialogBuilder.create(getContext());
            builder.params.title = getContext().getString(R.string.ph);
            builder.params.message = getContext().getString(R.string.j0);

            builder.params.adapter = new CheckListAdapter(Arrays.asList(choices),
                    Arrays.copyOf(enabledItems, enabledCount), true);
            builder.setPositiveButton(android.R.string.ok,
                    new FlagsCallback(this));
            builder.setNegativeButtonListener(android.R.string.cancel, null);
            builder.show();

            break;
        }
        case 17: {
            ConfigManager.getInstance().
                    logAppSetting("general", "color_mode");
            getSettings().setColorMode(settingItem.toggle());

            notifyItemChanged(itemPosition);
            break;
        }
        case 3: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "clear_data");
            // The same bit-to-row decoding as item 25, applied to the clear-data flags and the
            // five-row array d. ClearDataListener writes the selection back.
            int currentValue = getSettings().getClearDataFlags();
            int[] enabledItems = new int[10];
            int enabledCount = 0;
            for (int i = 0, bit = 1; i < 5; i++, bit <<= 1) {
                if ((currentValue & bit) != 0) {
                    enabledItems[enabledCount++] = i;
                }
            }
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.co);

            builder.setMultiChoiceItems(R.array.d, Arrays.copyOf(enabledItems, enabledCount));
            builder.setPositiveButton(android.R.string.ok,
                    new ClearDataListener(this));
            builder.setNegativeButtonListener(android.R.string.cancel, null);
            builder.show();

            break;
        }
        case 18: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "clear_data_exit");
            // Decodes the clear-on-exit flags the same way. The result goes to
            // ApplyFlagsClickListener instead.
            int currentValue = getSettings().getClearDataExitFlags();
            int[] enabledItems = new int[10];
            int enabledCount = 0;
            for (int i = 0, bit = 1; i < 5; i++, bit <<= 1) {
                if ((currentValue & bit) != 0) {
                    enabledItems[enabledCount++] = i;
                }
            }
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.cp);

            builder.setMultiChoiceItems(R.array.d, Arrays.copyOf(enabledItems, enabledCount));
            builder.setPositiveButton(android.R.string.ok,
                    new ApplyFlagsClickListener(this));
            builder.setNegativeButtonListener(android.R.string.cancel, null);
            builder.show();

            break;
        }
        case 16: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "urlbar_content");
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.qq);
            builder.setSingleChoiceItems(R.array.n,
                    getSettings().getUrlBarContent(),
                    new ItemChoiceListener(this, settingItem,
                            itemPosition));

            builder.show();
            break;
        }
        case 21: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "data_import");
            // With no activity to handle the open-document request, the error is logged and
            // nothing else happens.
            try {
                openDocumentLauncher.launch(new String[]{
                        "text/plain"
                });
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            break;
        }
        case 20: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "bookmark_backup");
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.hl);
            final String[] labels = new String[] {
                    getContext().getString(R.string.fw),
                    getContext().getString(R.string.hh),
            };
            // Two-entry list whose selected index is handled by ExportItemClickListener.
            builder.setItems(labels, new ExportItemClickListener(this));

            builder.show();
            break;
        }
        case 19: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "operation");
            AppUtils.replaceFragment(getHostFragment(),
                    R.id.fragment_container,
                    SettingsListFragment.class, null,
                    SettingsListFragment.class.getSimpleName());
            break;
        }
        case 22: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "data_export");
            boolean success = false;
            // File name is two localized strings plus exportSuffix, joined by underscores.
            final String fileName = getContext().getString(R.string.br)
                    + '_' + getContext().getString(R.string.dg)
                    + '_' + exportSuffix;
            try {
                createDocumentLauncher.launch(fileName);
                success = true;
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
            // Runs only if the create-document launch did not throw. On API levels above 28, or
            // when the storage check passes, it also writes a .txt copy into the public Downloads
            // directory on a background task.
            if (success) {
                // Storage permission is checked up to Pie
                if (Build.VERSION.SDK_INT > 28 ||
                        AppUtils.hasStoragePermission(getHostFragment(), 1)) {
                    final Uri uri = BrowserUtils.createDownloadUri(getContext(),
                            Environment.DIRECTORY_DOWNLOADS, fileName + ".txt",
                            "text/plain");
                    // A null URI or a null output stream ends the case without writing or showing
                    // anything.
                    if (uri == null) {
                        break;
                    }
                    final OutputStream stream = BrowserUtils.openUriOutputStream(getContext(), uri);
                    // The display path of the new file is handed to JsonExportTask together with
                    // the stream.
                    String outputField = BrowserUtils.buildStoragePath(Environment.DIRECTORY_DOWNLOADS, BrowserUtils.getDisplayName(getContext(), uri));
                    if (stream == null) {
                        break;
                    }
                    BrowserUtils.runInBackground(new JsonExportTask(this, stream, outputField));
                }
            }
            break;
        }
        case 23: {
            ConfigManager.getInstance().
                    logAppSetting("general",
                                  "restore_tabs");
            builder = DialogBuilder.create(getContext());
            builder.setTitle(R.string.l0);
            builder.setSingleChoiceItems(R.array.j,
                    getSettings().getRestoreTabs(),
                    new ArrayChoiceListener(this, settingItem,
                            itemPosition));

            builder.show();
            break;
        }
        case 24: {
            Context context = getContext();
            // From Android N the system screen for default apps is opened directly. Before N, the
            // activity that resolves a plain web link is looked up to decide what to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
            } else {
                final String urlSample = Constants.baseUrl;
                // Find out which activity handles a plain web link
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSample));

                ResolveInfo ri = context.getPackageManager().resolveActivity(browserIntent, 0);

                String defaultBrowser = ri == null ? null : ri.activityInfo.packageName;
                Timber.d("default browser: %s", defaultBrowser);
                // The system resolver is returned when no default browser is set
                if ("android".equals(defaultBrowser)) {
                    AppUtils.showPlainConfirmDialog(context,
                            context.getString(R.string.ly),
                            context.getString(R.string.lw,
                                    UrlUtils.truncateUrl(urlSample)),
                            new StartIntentClickListener(context, browserIntent));
                } else if ("pridelin.blink".equals(defaultBrowser)) {
                    // Alert the user
                    AppUtils.showDialogOnUiThread(context, context.getString(R.string.bn),
                            null, null);
                } else { // browser is known
                    // Show dialog to clear defaults. Have to open specific location
                    // ACTION_MANAGE_DEFAULT_APPS_SETTINGS is only Android N+
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + defaultBrowser));

                    // Confirming the dialog opens the app-details screen of the resolved default
                    // browser package.
                    AppUtils.showPlainConfirmDialog(context, context.getString(R.string.ly),
                            context.getResources().getString(R.string.pn),
                            new LaunchIntentClickListener(context, intent));
                }
            }

            break;
        }
    }

    }

    /**
     * Every accessor below follows the same cast of host to reach SettingsFragment2's fields.
     */
    public final SettingsAccessor getSettings() {
        return ((SettingsFragment2.Host)host).fragment.settings;
    }

    public final Fragment getHostFragment() {
        return ((SettingsFragment2.Host)host).fragment;
    }

    public final Fragment getFragment() {
        return getHostFragment();
    }

    /**
     * Returns the title at searchIndex, or an empty string when the index is outside the list,
     * which includes the initial -1.
     */
    public String getSelectedEntryName() {
        if (searchIndex >= 0 && searchIndex < searchResults.size()) {
            return searchResults.get(searchIndex).title;
        }
        return "";
    }

    /**
     * Finds the row whose id is 14, rewrites its description from the settings' display value, and
     * refreshes it. A null item is skipped.
     */
    public final void updateHomepageItem() {
        SettingsFragment2 fragment = ((SettingsFragment2.Host)host).fragment;
        int itemPosition = fragment.adapter.findPositionById(14);
        SettingItem settingItem = fragment.adapter.getItem(itemPosition);
        if (settingItem != null) {
            settingItem.description = fragment.settings.getDisplayValue(fragment.requireContext());
            fragment.adapter.refreshItem(itemPosition);
        }
    }

    /**
     * Passes the saved directory as the picker's starting URI only when it is a content URI.
     * Otherwise null is passed and the picker chooses where to start. A missing picker activity is
     * logged as a warning.
     */
    public final void openDownloadDirPicker() {
        final String fileName = getSettings().getDownloadDir();
        try {
            Uri uri;
            if (BrowserUtils.isContentUri(fileName)) {
                uri = Uri.parse(fileName);
            } else {
                uri = null;
            }
            fileUriLauncher.launch(uri);
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }
    }

    /**
     * Walks the PACKAGES table in order. The empty entry and the "system" entry are always kept,
     * with localized labels. Every other package is kept only if getPackageInfo succeeds and the
     * application is enabled, and its label comes from the package manager. The two lists are then
     * stored as the rows of browserPackages.
     */
    public final void loadBrowserPackages() {
        BrowserPackageList packageList = BrowserPackageList.getInstance();
        Context context = getHostFragment().requireActivity();
        Objects.requireNonNull(packageList);
        PackageManager packageManager = context.getPackageManager();
        String[][] packages = null;
        if (packageManager != null) {
            ArrayList<String> packageNames = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            PackageInfo info = null;
            for (int i = 0, size = BrowserPackageList.PACKAGES.length; i < size; i++) {
                String packageName = BrowserPackageList.PACKAGES[i][0];
                if ("".equals(packageName)) {
                    packageNames.add(packageName);
                    labels.add(context.getString(R.string.cd));
                } else if ("system".equals(packageName)) {
                    packageNames.add(packageName);
                    labels.add(context.getString(R.string.nj));
                } else {
                    try {
                        // Any exception from the lookup is swallowed, so packages that are not
                        // installed are skipped.
                        info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    } catch (Exception e) {
                        // Package is not installed
                    }
                    if (info != null && info.applicationInfo.enabled) {
                        packageNames.add(packageName);
                        labels.add(packageManager.getApplicationLabel(info.applicationInfo).toString());
                        info = null;
                    }
                }
            }
            packages = new String[][]{packageNames.toArray(new String[0]), labels.toArray(new String[0])};
        }
        browserPackages = packages;
        String currentPackage = getSettings().getBrowserPackage();
        // A null or empty saved package selects index 0. Otherwise the loop keeps the last
        // matching row, and the index keeps its previous value if nothing matches.
        if (currentPackage == null || currentPackage.isEmpty()) {
            browserPackageIndex = 0;
            return;
        }
        for (int i = 0, size = browserPackages[0].length; i < size; i++) {
            if (currentPackage.equals(browserPackages[0][i])){
                browserPackageIndex = i;
            }
        }
    }

    /**
     * Refreshes exactly one row, with a null payload.
     */
    public final void notifyItemChanged(int itemPosition) {
        ((SettingsFragment2.Host)host).fragment.adapter.notifyItemRangeChanged(itemPosition, 1, null);
    }

    /**
     * requireContext throws if the fragment is not attached, so handlers must run only while the
     * settings screen is attached.
     */
    public final Context getContext() {
        return ((SettingsFragment2.Host)host).fragment.requireContext();
    }

    /**
     * Live preview while dragging and persistence on release. onProgressChanged only rescales the
     * preview text, and onStopTrackingTouch stores the size and updates the row.
     */
    public class FontSizeListener implements SeekBar.OnSeekBarChangeListener {
        public final TextView previewText;
        public final SettingItem settingItem;
        public final int itemPosition;

        public FontSizeListener(TextView previewText, SettingItem settingItem, int itemPosition) {
            this.previewText = previewText;
            this.settingItem = settingItem;
            this.itemPosition = itemPosition;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each step away from the middle value 2 changes the scale by 0.15. Progress 0 gives
            // 0.7, 2 gives 1.0 and 4 gives 1.3.
            float deltaScale = (progress - 2) / 2f * 0.3f;
            float scale = deltaScale + 1.0f;

            previewText.setScaleX(scale);
            previewText.setScaleY(scale);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Inverts progress to an index in array l and stores index + 1. For example, progress
            // 1 gives index 3 and stored size 4, which matches the 5 - size mapping used when the
            // panel is built.
            int fontIndex = 4 - seekBar.getProgress();
            getSettings().setFontSize(fontIndex + 1);
            DefaultFlags.getInstance().setFlag(128, true);
            settingItem.description = AppUtils.getStringArrayItem(getContext(), R.array.l,
                    fontIndex);
            notifyItemChanged(itemPosition);
        }
    }
}
