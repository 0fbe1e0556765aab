package app.pageinfo;

import p.translate.model.TranslateResult;
import f.a.a.e.c_2;
import app.intent.contract.Optional;

/**
 * Applies a finished translation to the owner fragment.
 */
public class TranslateResultCallback implements c_2 {
    public final TranslateFragment owner;

    public TranslateResultCallback(TranslateFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void a(Object obj) {
        TranslateFragment translateFragment = this.owner;
        Optional optional = (Optional) obj;
        // Progress always completes, whether or not a result arrived.
        translateFragment.progressView.animateTo(100, false);
        int i = 1;
        // Empty means no translation: lastResult is cleared so mode 1 hides the result row;
        // otherwise the view switches to mode 2.
        if (optional.isPresent()) {
            TranslateResult translateResult = (TranslateResult) optional.get();
            translateFragment.lastResult = translateResult;
            translateFragment.resultText.setText(translateResult.target);
            f.a.a.i.a.z0(translateFragment.inputText);
            i = 2;
        } else {
            translateFragment.lastResult = null;
        }
        translateFragment.setMode(i);
    }
}
