package app.settings;

import android.net.Uri;

import java.io.InputStream;

import app.util2.BrowserUtils;

public class UriConsumer implements c.a.j.b_2 {

    public final GeneralSettingsPresenter presenter;

    public UriConsumer(GeneralSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(Object obj) {
        GeneralSettingsPresenter p = presenter;
        Uri uri = (Uri)obj;
        if(uri != null) {
            InputStream stream = BrowserUtils.openUriStream(p.getContext(), uri);
            BrowserUtils.runInBackground(new ImportStreamRunnable(p, stream));
        }
    }
}
