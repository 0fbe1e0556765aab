/*
 * Saves an image URI picked in ResultFragment as a favorite icon, running on an io thread. It
 * copies the image to cache.png in the icon folder, then renames that file under the host of the
 * URL field's text. Only when both steps succeed does it mark the fragment changed and emit the
 * host. The Optional wrapper lets failure emit an empty value, since RxJava does not allow null
 * items.
 */
package app.ui2;

import io.reactivex.rxjava3.functions.Function;

import android.net.Uri;

import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.url.UrlUtils;
import app.intent.contract.Optional;

import java.io.File;

public class ImageSaveFunction implements Function {
    public final ResultFragment fragment;

    public ImageSaveFunction(ResultFragment frag) {
        fragment = frag;
    }

    @Override
    public final Object apply(Object obj) {
        String name;
        String url;
        String host;
        ResultFragment frag = fragment;
        Uri uri = (Uri) obj;
        name = BrowserUtils.copyUriToFile(frag.requireContext(), uri, new File(frag.cacheDir, "cache.png"));
        if (name != null && !name.isEmpty()) {
            url = frag.urlEdit.getText().toString();
            if (UrlUtils.isValidUrl(url)) {
                host = UrlUtils.getHost(url);
            } else {
                host = "";
            }
            if (!host.isEmpty() && LocaleIconUtils.renameIconFile(frag.cacheDir, name, host)) {
                frag.resultChanged = true;
                return Optional.ofNullable(host);
            }
        }
        return Optional.ofNullable(null);
    }

}
