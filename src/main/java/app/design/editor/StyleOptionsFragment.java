/*
 * Builds the logo style rows and applies their edits to styleInfo, the view model's logoDesign,
 * which onCreate stores and viewModel.saveLogo persists. The rows depend on the logo type in
 * prefs. The type row opens a chooser, and OptionClickListener passes the choice to
 * onOptionSelected. That method either resets the logo, launches the image picker, whose result
 * reaches LogoUploadCallback, opens a text or HTML dialog answered through TextDialogListener and
 * onTextDialogResult, or sets type 4. After each type change, the adapter's list is rebuilt from
 * buildOptions.
 */
package app.design.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import app.design.editor.adapter.OptionsAdapter;
import app.design.editor.model.option.ButtonOption;
import app.design.editor.model.option.OptionItem;
import app.design.editor.model.option.SliderOption;
import app.design.info.LogoDesignInfo;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;
import app.util2.ResolveFileTask;
import app.util.AppUtils;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import autodispose2.MaybeSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.R;
import app.intent.contract.PickImageContract;
import app.dialog.DialogBuilder;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StyleOptionsFragment extends OptionsFragment {

	/**
	 * Registered as a field initializer, because registerForActivityResult has to be called before
	 * the fragment is created.
	 */
	public final ActivityResultLauncher<Void> pickLogoLauncher = registerForActivityResult(
			new PickImageContract(), new ActivityResultCallback() {
				@Override
				public final void onActivityResult(Object result) {
					Uri uri = (Uri) result;
					Context context = requireContext();
					String name = "logo";
					String ext = ".png";
					// The task runs on the io scheduler and its result arrives on the main thread,
					// bound to the view lifecycle. A null result completes the Maybe empty, so
					// LogoUploadCallback is not called; errors go to ErrorHandler.
					ResolveFileTask task = new ResolveFileTask(context, uri, name, ext);
					((MaybeSubscribeProxy) Maybe.fromCallable(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
							.to(AppUtils.awaitResult(getViewLifecycleOwner())))
							.subscribe(new LogoUploadCallback(StyleOptionsFragment.this), ErrorHandler.INSTANCE);
				}
			});
	public LogoDesignInfo styleInfo;

	@Override
	public List<OptionItem> buildOptions() {
		// The logo type decides which rows follow the type row.
		int type = prefs.getLogoType();
		List<OptionItem> items = new ArrayList<>();
		String action = getString(R.string.mq);
		Context context = requireContext();
		Drawable image = ContextCompat.getDrawable(context, R.drawable.svg_flag);
		String text = AppUtils.getStringArrayItem(requireContext(), R.array.h, prefs.getLogoType());
		// The type row always comes first; its subtitle is the R.array.h entry at the current
		// type.
		items.add(new ButtonOption(1, image, action, text));
		if (type == 0 || type == 1) {
			action = getString(R.string.r9);
			image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_swap_horizontal);
			int flags = styleInfo.flags;
			int defaultValue = flags & 0x7f;
			// Only the low 7 bits are read, so 127 is the slider maximum; bits 0 show as 10, and
			// stored 40 shows as 40.
			int value = defaultValue != 0 ? flags & 0x7f : 10;
			text = getString(R.string.ax);
			items.add(new SliderOption(
					3, image, action, 10, 127, value, "%dpx", text, 10));
			action = getString(R.string.gz);
			image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_swap_vertical);
			int offset = styleInfo.getHeight();
			int height = offset != 0 ? styleInfo.getHeight() : 10;
			text = getString(R.string.ax);
			items.add(new SliderOption(
					2, image, action, 10, 127, height, "%dpx", text, 10));
			action = getString(R.string.d1);
			image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_roundness);
			offset = styleInfo.getRadius();
			// The radius is shown as stored, with no fallback.
			items.add(new SliderOption(4,
					image, action, 0, 100, offset, "%d%%", null, -1));
		} else if (type == 2) {
			action = getString(R.string.mg);
			image = ContextCompat.getDrawable(requireContext(), R.drawable.svg_text);
			int size = styleInfo.getFontSize();
			// A maximum of 63 keeps the size within the six bits written for type 5.
			items.add(new SliderOption(
					5, image, action, 10, 63, size, "%dpx", null, -1));
			// The text style row (type 6) shows the current style, or nothing for plain text.
			String style = null;
			if (styleInfo.isBold() || styleInfo.isItalic()) {
				style = String.format(Locale.getDefault(), "%s %s", styleInfo.isBold() ? getString(R.string.c7) : "", styleInfo.isItalic() ? getString(R.string.hu) : "").trim();
			}
			items.add(new ButtonOption(6, ContextCompat.getDrawable(requireContext(), R.drawable.c2), getString(R.string.gl), style));
		}
		// Types 3 and 4 get only the type row.
		return items;
	}

	@Override
	public void onOptionClicked(OptionItem item, int position) {
		int type = item.getType();
		boolean dirty = false;
		if (type == 1) { /* select logo type */
			int logoType = prefs.getLogoType();
			DialogBuilder builder = DialogBuilder.create(requireContext());
			builder.setTitle(R.string.mq);
			// The choice reaches onOptionSelected, so this click saves nothing.
			builder.setSingleChoiceItems(R.array.h, logoType, new OptionClickListener(this));
			builder.show();
			return;
		} else if (type == 3) { /* set horizontal shift */
			dirty = true;
			SliderOption slider = (SliderOption) item;
			LogoDesignInfo styleInfo = this.styleInfo;
			int offset = slider.value;
			int newOffset;
			// A slider left at 10 stores 0, and 40 stores 40.
			if (offset != slider.defaultValue) newOffset = offset;
			else newOffset = 0;
			styleInfo.setWidth(newOffset);
		} else if (type == 2) { /* set vertical shift */
			dirty = true;
			SliderOption slider = (SliderOption) item;
			LogoDesignInfo styleInfo = this.styleInfo;
			int offset = slider.value;
			int newOffset;
			if (offset != slider.defaultValue) newOffset = offset;
			else newOffset = 0;
			styleInfo.setHeight(newOffset);
		} else if (type == 4) { /* set logo roundness */
			dirty = true;
			SliderOption slider = (SliderOption) item;
			styleInfo.setRadius(slider.value);
		} else if (type == 5) { /* set text size, stored in bits 21..26 */
			dirty = true;
			LogoDesignInfo styleInfo = this.styleInfo;
			int value = ((SliderOption) item).value;
			// Bits 27 and 28 hold bold and italic, so a larger value would spill into them.
			if (value > 63) {
				throw new IllegalArgumentException("value can not greater than 0x3f");
			}
			// Example: 20 << 21 is 0x2800000, and the mask 0xf81fffff clears only bits 21..26 of
			// the old flags.
			styleInfo.flags = value << 21 | (styleInfo.flags & 0xf81fffff);
		} else if (type == 6) {
			/* cycle through plain, bold, italic and bold italic */
			int curFormat = (styleInfo.isBold() ? 1 : 0) +
					(styleInfo.isItalic() ? 2 : 0) + 1;
			// The sum gives the next style: plain 0 goes to 1 bold, bold to 2 italic, italic to 3
			// both, and both to 4, which wraps to 0.
			if (curFormat > 3) curFormat = 0;
			int flags;
			flags = styleInfo.flags; /* set BOLD flag */
			if ((curFormat & 1) != 0) flags |= 0x8000000;
			else flags &= ~0x8000000;
			styleInfo.flags = flags;
			flags = styleInfo.flags; /* set ITALIC flag */
			if ((curFormat & 2) != 0) flags |= 0x10000000;
			else flags &= ~0x10000000;
			styleInfo.flags = flags;
			// This branch saves and returns on its own, so it skips the shared save at the end.
			viewModel.saveLogo(styleInfo);
			String formatString = null;
			if (styleInfo.isBold() || styleInfo.isItalic()) {
				String bold;
				String italic;
				if (styleInfo.isBold()) bold = getString(R.string.c7);
				else bold = "";
				if (styleInfo.isItalic()) italic = getString(R.string.hu);
				else italic = "";
				formatString = String.format(
						Locale.getDefault(), "%s %s", bold, italic).trim();
			}
			// The item must be a ButtonOption. The subtitle stays null for plain text.
			ButtonOption option = (ButtonOption) item;
			option.subtitle = formatString;
			// Only this row is redrawn, since the number of rows stays the same.
			adapter.notifyItemRangeChanged(position, 1, null);
			return;
		}
		if (dirty) viewModel.saveLogo(styleInfo);
	}

	public void onOptionSelected(int option) {
		// Positions follow R.array.h: 0 resets, 1 picks an image, 2 and 3 open the text and HTML
		// dialogs, 4 stores "<br>".
		if (option == 0) {
			prefs.setLogoType(0);
			prefs.setLogoHtml(null);
			FlagSet set = DefaultFlags.getInstance();
			set.setFlag(1, true);
			styleInfo.setHeight(72);
			styleInfo.setWidth(0);
			styleInfo.setRadius(0);
			OptionsAdapter adapter = this.adapter;
			List<OptionItem> options = buildOptions();
			adapter.items.clear();
			adapter.items.addAll(options);
			// The whole list is replaced, because the rows depend on the logo type that was just
			// changed.
			adapter.notifyDataSetChanged();
			viewModel.saveLogo(styleInfo);
		} else if (option == 1) {
			try {
				pickLogoLauncher.launch(null);
			} catch (ActivityNotFoundException e) {
				// Thrown when no activity can handle the pick; it is only logged, so the logo
				// stays as it was.
				Timber.e(e);
			}
		} else if (option == 2 || option == 3) {
			boolean isHtml = option > 2;
			int type = prefs.getLogoType();
			DialogBuilder builder = DialogBuilder.create(requireContext());
			builder.setTitle(isHtml ? R.string.h_ : R.string.op);
			String logoHtml;
			// && binds tighter than ||. Example: type 1 in the HTML dialog is filled with the
			// stored HTML, and type 1 in the text dialog starts empty.
			if (type == 0 || type == 1 && !isHtml || type == 4) logoHtml = "";
			else logoHtml = prefs.getLogoHtml();
			builder.addEditTextView(0, logoHtml, "", 4);
			builder.setPositiveButton(android.R.string.ok, new TextDialogListener(this, isHtml));
			builder.setNegativeButtonListener(android.R.string.cancel, null);
			builder.show();
		} else if (option == 4) {
			prefs.setLogoHtml("<br>");
			prefs.setLogoType(4);
			OptionsAdapter adapter = this.adapter;
			List<OptionItem> options = buildOptions();
			adapter.items.clear();
			adapter.items.addAll(options);
			adapter.notifyDataSetChanged();
			FlagSet set = DefaultFlags.getInstance();
			set.setFlag(1, true);
			viewModel.markChanged();
		}
	}

	public void onTextDialogResult(boolean isHtml, DialogBuilder.Result result) {
		String html = result.edits[0];
		if (html == null) return;
		// HTML that is contained in the built-in asset tag stores nothing, though the home page is
		// still marked changed. An empty entry also takes this branch, since every string contains
		// it.
		if (!isHtml || "<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />".contains(html)) {
			if (!isHtml) {
				prefs.setLogoType(2);
				prefs.setLogoHtml(html);
				List<OptionItem> options = buildOptions();
				adapter.items.clear();
				adapter.items.addAll(options);
				adapter.notifyDataSetChanged();
			}
			FlagSet set = DefaultFlags.getInstance();
			set.setFlag(1, true);
			viewModel.markChanged();
			return;
		}
		// Any other HTML becomes logo type 3.
		prefs.setLogoHtml(html);
		prefs.setLogoType(3);
		OptionsAdapter adapter = this.adapter;
		List<OptionItem> options = buildOptions();
		adapter.items.clear();
		adapter.items.addAll(options);
		adapter.notifyDataSetChanged();
		FlagSet set = DefaultFlags.getInstance();
		set.setFlag(1, true);
		viewModel.markChanged();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Stores the reference, so slider edits change the view model's logoDesign before saveLogo
		// runs.
		styleInfo = viewModel.logoDesign;
	}
}
