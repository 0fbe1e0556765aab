package app.design.editor;

import java.util.List;

import app.home.HomeViewModel;
import app.main.design.editor.list.OptionsAdapter;
import app.main.design.editor.options.items.OptionItem;
import app.settings.store.DefaultFlags;
import app.settings.store.FlagSet;

/**
 * Receives the path of the picked logo image, switches the logo to an image,
 * updates the view model state and refreshes the logo options adapter.
 */
public class LogoUploadCallback implements f.a.a.e.c_2 {

	/** Fragment hosting logo options adapter. */
	public final StyleOptionsFragment fragment;

	public LogoUploadCallback(StyleOptionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void a(Object result) {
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
		adapter.a_4.b();
		HomeViewModel viewModel = styleEditor.viewModel;
		viewModel.favoriteChanged.k(true);
		viewModel.saveLogo(styleEditor.styleInfo);
	}
}
