package app.design.editor;

import java.util.List;

import app.home.HomeViewModel;
import app.design.editor.adapter.OptionsAdapter;
import app.design.editor.model.option.OptionItem;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Receives the path of the picked logo image, switches the logo to an image,
 * updates the view model state and refreshes the logo options adapter.
 */
public class LogoUploadCallback implements Consumer {

	/** Fragment hosting logo options adapter. */
	public final StyleOptionsFragment fragment;

	public LogoUploadCallback(StyleOptionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void accept(Object result) {
		StyleOptionsFragment styleEditor = fragment;
		String path = (String) result;
		styleEditor.prefs.setLogoType(1);
		styleEditor.prefs.setLogoHtml("<img class=\"smaller\" src=\"file://" + path + "\" />");
		FlagSet set = DefaultFlags.getInstance();
		set.setFlag(1, true);
		// Sizes are set before buildOptions, so the rebuilt sliders show 80 x 80. Any earlier
		// width, height and roundness are overwritten.
		styleEditor.styleInfo.setHeight(80);
		styleEditor.styleInfo.setWidth(80);
		styleEditor.styleInfo.setRadius(0);
		OptionsAdapter adapter = styleEditor.adapter;
		List<OptionItem> options = styleEditor.buildOptions();
		adapter.items.clear();
		adapter.items.addAll(options);
		adapter.notifyDataSetChanged();
		HomeViewModel viewModel = styleEditor.viewModel;
		viewModel.favoriteChanged.setValue(true);
		viewModel.saveLogo(styleEditor.styleInfo);
	}
}
