/*
 * Shows a row of background choices (an image-pick entry and colors) and, in the same
 * RecyclerView, the options for the chosen background. onViewCreated reads the stored path and
 * color to decide which entry to select. A color click deletes the stored background images and
 * writes the color to prefs. A pick click launches imagePicker: the result is resolved to a file
 * on an IO thread, and BitmapLoadHandler applies it on the main thread. The button, switch and
 * slider options edit settings and save it through the shared view model.
 */
package app.design.editor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.design.editor.adapter.BackgroundImageAdapter;
import app.design.editor.adapter.OptionsAdapter;
import app.design.editor.model.image.ColorImageItem;
import app.design.editor.model.image.ImageItem;
import app.design.editor.model.image.PickImageItem;
import app.design.editor.model.option.ButtonOption;
import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.editor.model.option.SwitchOption;
import app.design.info.BackgroundDesignInfo;
import app.intent.contract.PickImageContract;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.ui.util.UiUtils;
import app.util2.BrowserUtils;
import app.util2.ResolveFileTask;
import app.util.AppUtils;

import autodispose2.MaybeSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import pridelin.widget.LinearLayoutPagerManager;

import list.widget.BaseRecyclerAdapter;

import timber.log.Timber;

public class BackgroundFragment extends OptionsFragment {

    public static final int DEFAULT_MODE;

    /**
     * The view model's backgroundDesign, taken in onCreate; every edit here is persisted with
     * viewModel.saveBackground.
     */
    public BackgroundDesignInfo settings;
    /**
     * Assigned in onViewCreated, so it is null before that; buildOptions and updateSpanCount check
     * for null.
     */
    public BackgroundImageAdapter imageAdapter;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The callback runs whenever the picker returns, and its
     * delivery is tied to the view lifecycle owner through AppUtils.awaitResult.
     */
    public final ActivityResultLauncher<Void> imagePicker = registerForActivityResult(new PickImageContract(), new ActivityResultCallback() {
        @Override
        public final void onActivityResult(Object result) {
            BackgroundFragment fragment = BackgroundFragment.this;
            Uri uri = (Uri) result;
            Context ctx = fragment.requireContext();
            // The callable yields the resolved file path as a String, which
            // BitmapLoadHandler.accept casts and decodes.
            ResolveFileTask resolveFileTask = new ResolveFileTask(ctx, uri, "bg", ".png");
            // copy the picked image off the main thread, then apply it on the main thread
            ((MaybeSubscribeProxy) Maybe.fromCallable(resolveFileTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AppUtils.awaitResult(fragment.getViewLifecycleOwner())))
                    .subscribe(new BitmapLoadHandler(fragment), ErrorHandler.INSTANCE);
        }
    });

    static {
        DEFAULT_MODE = 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String backgroundPath = prefs.getBackgroundPath();
        int i = 0;
        Object item;
        // A non-null empty path marks a color background, and a stored -1 becomes color 0. A null
        // or non-empty path means an image, shown as the pick entry.
        if (backgroundPath != null && backgroundPath.isEmpty()) {
            int color = prefs.getBackgroundColor();
            item = new ColorImageItem(color == -1 ? 0 : color, "Selected");
        } else {
            item = new PickImageItem();
        }
        BackgroundImageAdapter images = new BackgroundImageAdapter(requireContext());
        imageAdapter = images;
        int itemCount = images.getItemCount();
        // Selects the first adapter entry equal to the expected item; if none matches, no entry is
        // selected.
        for (; i < itemCount; i++) {
            if (item.equals(images.getItem(i))) {
                images.selectItem(i);
                break;
            }
        }
        imageAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View itemView, int position) {
                BackgroundFragment.this.onItemSelected(position);
            }
        };
        recyclerView.setOnTouchListener(HorizontalScrollTouchListener.INSTANCE);

        // For an image background the options are shown. Otherwise the color list is swapped in
        // after a post, because updateSpanCount divides the RecyclerView width, which is only
        // known after layout.
        if (item instanceof PickImageItem) {
            refreshOptions();
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    BackgroundFragment.this.updateSpanCount();
                }
            });
        }
    }

    @Override
    public void onOptionClicked(OptionItem option, int position) {
        // Type 1 is the button that swaps the color list back in without saving anything; types 2
        // and 3 change settings; any other type returns without saving.
        int type = option.getType();
        if (type == 1) {
            updateSpanCount();
            return;
        }
        if (type == 2) {
            settings.setBackgroundOpacity(((SliderOption) option).value);
        } else {
            if (type != 3) {
                return;
            }
            settings.setHidden(true);
            // bit 0x100 holds the switch state
            settings.flags = ((SwitchOption) option).checked ? settings.flags | 0x100 : settings.flags & ~0x100;
        }
        viewModel.saveBackground(settings, true);
    }

    @Override
    public List<OptionItem> buildOptions() {
        // Returns an empty list while imageAdapter is null, as on the first call from
        // OptionsFragment.onViewCreated, which runs before imageAdapter is assigned.
        ArrayList<OptionItem> optionItems = new ArrayList<>();
        BackgroundImageAdapter imageAdapter = this.imageAdapter;
        if (imageAdapter != null) {
            int selectedPosition = imageAdapter.selectedPosition;
            ImageItem selected;
            // A selectedPosition of -1 or one past the end leaves selected null, and no options
            // are built.
            if (selectedPosition >= 0 && selectedPosition < imageAdapter.getItemCount()) {
                selected = (ImageItem) imageAdapter.getItem(imageAdapter.selectedPosition);
            } else {
                selected = null;
            }
            if (selected != null) {
                String summary = getString(R.string.dm);
                boolean lightStatus;
                int backgroundMode;
                // The pick entry uses summary by, takes lightness from the stored color and sets
                // mode 1. A color entry with a non-zero color uses summary bx and that color's
                // lightness. Color 0 or any other item keeps summary dm and counts as light, with
                // mode 0.
                if (selected instanceof PickImageItem) {
                    summary = getString(R.string.by);
                    lightStatus = UiUtils.isLightColor(prefs.getBackgroundColor());
                    backgroundMode = 1;
                } else {
                    int color;
                    if (selected instanceof ColorImageItem && (color = ((ColorImageItem) selected).color) != 0) {
                        summary = getString(R.string.bx);
                        lightStatus = UiUtils.isLightColor(color);
                    } else {
                        lightStatus = true;
                    }
                    backgroundMode = 0;
                }
                // Once settings is hidden, the switch shows the stored transparent state; before
                // that it defaults to whether the background is light.
                boolean switchChecked = settings.isHidden() ? settings.isTransparent() : lightStatus;
                optionItems.add(new ButtonOption(1, ContextCompat.getDrawable(requireContext(), R.drawable.a5), getString(R.string.mm), summary));
                // Only an image background gets the switch and the opacity slider. The slider
                // spans 0..80 and reads the low seven bits of flags.
                if (backgroundMode != 0) {
                    optionItems.add(new SwitchOption(3, ContextCompat.getDrawable(requireContext(), R.drawable.svg_new), getString(R.string.or), getString(R.string.os), getString(R.string.or), getString(R.string.ot), switchChecked));
                    optionItems.add(new SliderOption(2, ContextCompat.getDrawable(requireContext(), R.drawable.a6), getString(R.string.jq), 0, 80, settings.flags & 0x7f, "%d%%", null, -1));
                }
            }
        }
        return optionItems;
    }

    public final void refreshOptions() {
        OptionsAdapter optionsAdapter = adapter;
        List<OptionItem> optionList = buildOptions();
        optionsAdapter.items.clear();
        optionsAdapter.items.addAll(optionList);
        optionsAdapter.notifyDataSetChanged();
    }

    public final void updateSpanCount() {
        if (imageAdapter != null) {
            RecyclerView list = this.recyclerView;
            if (list != null && list.getLayoutManager() != null) {
                // The result is the number of 56dp cells that fit across the list. It becomes
                // itemsPerPage, with a floor of 1 for a zero width.
                int spanCount = (int) Math.ceil(this.recyclerView.getWidth() / UiUtils.dpToPx(requireContext(), 56.0F));
                LinearLayoutPagerManager layoutManager = (LinearLayoutPagerManager) this.recyclerView.getLayoutManager();
                int itemsPerPage = Math.max(1, spanCount);
                // Relayout only when the count actually changes.
                if (itemsPerPage != layoutManager.itemsPerPage) {
                    layoutManager.itemsPerPage = itemsPerPage;
                    layoutManager.requestLayout();
                }
                this.recyclerView.setAdapter(imageAdapter);
                // Scrolls so that the selection sits near the middle of the page. For example,
                // selected 10 with spanCount 7 scrolls to 10 - 3 = 7; a selection near the start
                // is clamped to 0.
                this.recyclerView.scrollToPosition(Math.max(0, imageAdapter.selectedPosition - spanCount / 2));
            }
        }
    }

    public void onItemSelected(int position) {
        ImageItem item = (ImageItem) imageAdapter.getItem(position);
        // The pick entry launches the picker on every click, even when it is already selected; a
        // missing picker activity is only logged.
        if (item instanceof PickImageItem) {
            try {
                imagePicker.launch(null);
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
        } else if (position != imageAdapter.selectedPosition && item instanceof ColorImageItem) {
            int color = ((ColorImageItem) item).color;
            String contentDir = BrowserUtils.getFilesSubdir(requireContext(), "content");
            // The landscape and portrait JPEGs belong to a previous image background, so they are
            // removed before switching to a color.
            File landscape = new File(contentDir, "background-landscape.jpeg");
            if (landscape.exists()) {
                landscape.delete();
            }
            File portrait = new File(contentDir, "background-portrait.jpeg");
            if (portrait.exists()) {
                portrait.delete();
            }
            // An empty path marks a color background (see onViewCreated). Color 0 is stored as -1
            // and mapped back when read.
            prefs.setBackgroundPath("");
            prefs.setBackgroundColor(color == 0 ? -1 : color);
            settings.setHidden(false);
            settings.setBackgroundOpacity(0);
            // These are the same two DefaultFlags entries that BitmapLoadHandler sets after
            // loading an image.
            FlagSet flags = DefaultFlags.getInstance();
            flags.setFlag(1, true);
            flags.setFlag(4, true);
            viewModel.saveBackground(settings, false);
            viewModel.requestReload();
            viewModel.markChanged();
            imageAdapter.selectItem(position);
            refreshOptions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which is where OptionsFragment assigns viewModel.
        settings = viewModel.backgroundDesign;
    }
}
