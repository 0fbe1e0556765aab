/*
 * Main-thread consumer for a translation request: it ends the progress bar, stores or clears the
 * owner's lastResult and sets the mode.
 */
package app.pageinfo;

import p.translate.model.TranslateResult;
import io.reactivex.rxjava3.functions.Consumer;
import app.intent.contract.Optional;
import app.util.AppUtils;

public class TranslateResultCallback implements Consumer<Object> {
    public final TranslateFragment owner;

    public TranslateResultCallback(TranslateFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        TranslateFragment translateFragment = this.owner;
        Optional optional = (Optional) obj;
        translateFragment.progressView.animateTo(100, false);
        int mode = 1;
        // A present result fills the result view, hides the keyboard and selects mode 2; an empty
        // Optional clears lastResult and selects mode 1.
        if (optional.isPresent()) {
            TranslateResult translateResult = (TranslateResult) optional.get();
            translateFragment.lastResult = translateResult;
            translateFragment.resultText.setText(translateResult.target);
            AppUtils.hideKeyboardFrom(translateFragment.inputText);
            mode = 2;
        } else {
            translateFragment.lastResult = null;
        }
        translateFragment.setMode(mode);
    }
}
