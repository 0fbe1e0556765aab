/*
 * Builds the search box design rows of an options list and carries out their clicks on the
 * HomeViewModel's shared design objects. onCreate stores viewModel.searchBoxDesign in designInfo,
 * which buildOptions and the switch handlers read. The two switch rows change bits in the search
 * box flags, persist them through viewModel.preferences, raise flag 4 in DefaultFlags and fire
 * logoChanged. The button rows open dialogs whose callbacks do the work: applyDialogInput,
 * showPremiumPrompt and ResetDesignListener. Each row's type number is what onOptionClicked
 * dispatches on; its position in the list plays no part.
 */
package app.design.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.home.HomeViewModel;
import app.design.editor.model.option.ButtonOption;
import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SwitchOption;
import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.util.AppUtils;
import androidx.core.content.ContextCompat;
import pridelin.blink.R;
import app.dialog.DialogBuilder;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class DesignOptionsFragment extends OptionsFragment {

	/**
	 * Holds a reference to the view model's object, not a copy, so writes to its flags also change
	 * that object.
	 */
	public SearchBoxDesignInfo designInfo;

	@Override
	public List<OptionItem> buildOptions() {
		// Rows are added in a fixed order: switch 3, switch 1, then buttons 0, 2 and 4.
		List<OptionItem> items = new ArrayList<>();
		String title = getString(R.string.lh);
		String sub = getString(R.string.li);
		String on = getString(R.string.lh);
		String off = getString(R.string.lj);
		Context context = requireContext();
		Drawable image = ContextCompat.getDrawable(context, R.drawable.svg_rect_fill);
		// designInfo is assigned only in onCreate, so rows can be built only after onCreate has run.
		boolean checked = designInfo.isBlur();
		// Switch type 3 starts from isBlur; clicking it sets or clears flag value 1.
		items.add(new SwitchOption(3, image, title, sub, on, off, checked));

		title = getString(R.string.lp);
		sub = getString(R.string.lq);
		on = getString(R.string.lp);
		off = getString(R.string.lr);
		image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_apps);
		checked = designInfo.isSearchPartHidden();
		// Switch type 1 starts from isSearchPartHidden; clicking it sets or clears flag value 2.
		items.add(new SwitchOption(1, image, title, sub, on, off, checked));

		title = getString(R.string.d7);
		image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_plus);
		// Button type 0 opens the logo text dialog; the buttons have an empty subtitle.
		items.add(new ButtonOption(0, image, title, ""));

		title = getString(R.string.g2);
		image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_bin);
		// Button type 2 asks for confirmation, then runs showPremiumPrompt.
		items.add(new ButtonOption(2, image, title, ""));

		title = getString(R.string.db);
		image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_refresh);
		// Button type 4 asks for confirmation, then runs ResetDesignListener.
		items.add(new ButtonOption(4, image, title, ""));
		return items;
	}

	@Override
	public void onOptionClicked(OptionItem item, int position) {
		int type = item.getType();
		if (type == 0) {
			final DialogBuilder builder = DialogBuilder.create(requireContext());
			builder.setTitle(R.string.d7);
			// The field is filled with the stored logo text; applyDialogInput reads it back as the
			// first entry of result.edits.
			builder.addEditText(prefs.getLogoText(), R.string.d7, 8);
			builder.params.canceledOnOutside = false;
			builder.setPositiveButton(android.R.string.ok, new DialogBuilder.ResultCallback() {
				@Override
				public void onResult(View view, DialogBuilder.Result result) {
					applyDialogInput(result);
				}
			});
			builder.setNegativeButtonListener(android.R.string.cancel, null);
			builder.show();
		} else if (type == 1) {
			/* toggle bit 2 of the search box flags and persist it right away */
			boolean enabled = ((SwitchOption) item).checked;
			// The flags are written to designInfo and to viewModel.searchBoxDesign, so the
			// persisted value matches even if the view model object was replaced after onCreate.
			int oldFlags = designInfo.flags;
			int flags = oldFlags;
			// Example: flags 5 with the switch on gives 5 | 2 = 7, and turning it off from 7 gives
			// 7 & ~2 = 5; the other bits are kept.
			if (enabled) flags |= 2;
			else flags &= ~2;
			designInfo.flags = flags;
			HomeViewModel viewModel = this.viewModel;
			SearchBoxDesignInfo design = viewModel.searchBoxDesign;
			design.flags = flags;
			viewModel.preferences.setSearchBoxDesign(design);
			Timber.d("custom design info: %s", new Object[]{viewModel.searchBoxDesign});
			FlagSet set = DefaultFlags.getInstance();
			// Flag 4 is raised after every logo or search box change in this class.
			set.setFlag(4, true);
			viewModel.logoChanged.setValue(true);
		} else if (type == 3) {
			/* toggle bit 1 of the search box flags and persist it, as type 1 does */
			boolean enabled = ((SwitchOption) item).checked;
			int oldFlags = designInfo.flags;
			int flags = oldFlags;
			// Same pattern with value 1: flags 6 turned on gives 7, and flags 7 turned off gives
			// 6.
			if (enabled) flags |= 1;
			else flags &= ~1;
			designInfo.flags = flags;
			viewModel.searchBoxDesign.flags = flags;
			viewModel.preferences.setSearchBoxDesign(viewModel.searchBoxDesign);
			DefaultFlags.getInstance().setFlag(4, true);
			viewModel.logoChanged.setValue(true);
		} else {
			// Types 2 and 4 share one confirm dialog path and differ only in their strings and
			// callback.
			DialogBuilder.ResultCallback listener = null;
			int titleRes;
			int msgRes;
			if (type == 2) {
				titleRes = R.string.cq;
				msgRes = R.string.cr;
				listener = new DialogBuilder.ResultCallback() {
					@Override
					public void onResult(View view, DialogBuilder.Result result) {
						showPremiumPrompt();
					}
				};
			} else if (type == 4) {
				titleRes = R.string.kw;
				msgRes = R.string.ee;
				listener = new ResetDesignListener();
			} else {
				titleRes = -1;
				msgRes = -1;
			}
			Context context = requireContext();
			String title = context.getString(titleRes);
			String msg = context.getString(msgRes);
			// Nothing changes here; any change happens in the callback given to the dialog.
			AppUtils.showConfirmDialog(context, title, msg, listener, null);
		}
	}

	public void showPremiumPrompt() {
		// The icon path is built from the context. When the delete returns false, nothing else
		// happens.
		if (BrowserUtils.deleteFileAtPath(LocaleIconUtils.getIconPath(requireContext()))) {
			Context context = requireContext();
			AppUtils.showDialogOnUiThread(context, context.getString(R.string.dd), null, null);
			HomeViewModel viewModel = this.viewModel;
			viewModel.favoriteChanged.setValue(true);
			// The home page is written anew without the icons.
			DefaultFlags.getInstance().setFlag(1, true);
			viewModel.markChanged();
		}
	}

	public void applyDialogInput(DialogBuilder.Result result) {
		// Only one edit field exists, the one added by the type 0 dialog.
		String text = result.edits[0];
		prefs.setLogoText(text);
		FlagSet set = DefaultFlags.getInstance();
		set.setFlag(4, true);
		viewModel.markChanged();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		designInfo = viewModel.searchBoxDesign;
	}

	/**
	 * Confirm callback for button type 4. It writes fixed values to the logo preferences and to
	 * the logo, stroke, favorites, search box and background designs, and persists each one.
	 */
	public class ResetDesignListener implements DialogBuilder.ResultCallback {

		@Override
		public void onResult(View view, DialogBuilder.Result result) {
			HomeViewModel viewModel = DesignOptionsFragment.this.viewModel;
			viewModel.preferences.setLogoHtml(null);
			viewModel.preferences.setLogoType(0);
			LogoDesignInfo logoDesign = viewModel.logoDesign;
			// The fixed packed flag values are saved as they are.
			logoDesign.flags = 193766400;
			viewModel.preferences.setLogoDesign(logoDesign);
			FavoritesDesignInfo favoriteDesign = viewModel.favoriteDesign;
			viewModel.preferences.setFavoriteDesign(favoriteDesign);
			LogoStrokeDesignInfo logoStrokeDesign = viewModel.logoStrokeDesign;
			logoStrokeDesign.flags = 2490378;
			viewModel.preferences.setLogoStrokeDesign(logoStrokeDesign);
			viewModel.preferences.setLogoFile(null);
			viewModel.preferences.setBackgroundColor(0xffffffff);
			favoriteDesign.flags = 1638446;
			viewModel.preferences.setFavoriteDesign(favoriteDesign);
			SearchBoxDesignInfo searchBoxDesign = viewModel.searchBoxDesign;
			// Zero clears all search box bits, including the ones the two switches toggle.
			searchBoxDesign.flags = 0;
			viewModel.preferences.setSearchBoxDesign(searchBoxDesign);
			BackgroundDesignInfo backgroundDesign = viewModel.backgroundDesign;
			backgroundDesign.flags = 0;
			viewModel.preferences.setBackgroundDesign(backgroundDesign);
			// Both flags are raised: 4 as after a logo change and 1 as after icon removal. The
			// change signals and requestReload follow.
			FlagSet flags = DefaultFlags.getInstance();
			flags.setFlag(4, true);
			flags.setFlag(1, true);
			viewModel.favoriteChanged.setValue(true);
			viewModel.logoChanged.setValue(true);
			viewModel.backgroundChanged.setValue(true);
			viewModel.requestReload();
		}
	}
}
