/*
 * Overlay panel that translates typed text. onViewCreated builds a CachingTranslator for the
 * configured locale, picks the source (auto) and the target language from that locale, wires the
 * controls and restores the query and languages cached under TRANSLATE_CACHE. translate runs a
 * TranslateTask on the io scheduler and hands the result to TranslateResultCallback on the main
 * thread, which stores lastResult and switches mode. setMode moves the layout between editing the
 * input (mode 1) and showing the result (mode 2), and onDestroyView caches the state again and
 * disposes any pending request.
 */
package app.pageinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import androidx.core.content.ContextCompat;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import p.translate.model.CachingTranslator;
import p.translate.model.TranslateLanguage;
import p.translate.model.TranslateResult;
import p.translate.model.TranslatorClient;
import app.util2.LocaleIconUtils;
import pridelin.blink.R;
import app.ui.click.BundleCache;
import app.ui.click.DebouncedClickListener;
import app.dialog.DialogBuilder;
import app.player.controls.ProgressBarAnimator;
import app.util.AppUtils;

public class TranslateFragment extends OverlayFragment {
    public static final String TAG = TranslateFragment.class.getSimpleName();
    public EditText inputText;
    public ImageView clearButton;
    public ImageView copyButton;
    public final Random random = new Random();
    public TextView resultText;
    public TextView sourceLanguageLabel;
    public TextView targetLanguageLabel;
    public ProgressBarAnimator progressView;
    public ImageView translateButton;
    /**
     * Disposed before each new request and in onDestroyView, so only the latest request can update the UI.
     */
    public Disposable pendingTask;
    public TranslateLanguage sourceLanguage;
    public TranslateLanguage targetLanguage;
    /**
     * Null until a translation returns a result; setMode, onFocusChanged and swapLanguages all
     * branch on it.
     */
    public TranslateResult lastResult = null;
    /**
     * Starts at 0, so the setMode(1) at the end of onViewCreated always takes effect.
     */
    public int mode;
    public CachingTranslator translator;

    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text switches the button away from the paste icon; empty text restores it,
            // matching ClearClickListener, which clears non-empty input and pastes into empty
            // input.
            if (s.length() > 0) {
                TranslateFragment.this.clearButton.setImageResource(R.drawable.a7);
                TranslateFragment.this.clearButton.setContentDescription(TranslateFragment.this.getString(R.string.dx));
                return;
            }
            TranslateFragment.this.clearButton.setImageResource(R.drawable.translate_paste);
            TranslateFragment.this.clearButton.setContentDescription("Paste");
        }
    }

    // Clears the input, or pastes the clipboard text when the input is empty
    public class ClearClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (TranslateFragment.this.inputText.length() > 0) {
                TranslateFragment.this.inputText.setText("");
                // After clearing, the edit layout returns; with no lastResult it hides the result
                // row.
                TranslateFragment.this.setMode(1);
                return;
            }
            TranslateFragment translateFragment = TranslateFragment.this;
            EditText editText = translateFragment.inputText;
            editText.setText(AppUtils.getClipboardText(translateFragment.requireContext()));
            // Moves the cursor to the end of the pasted text.
            editText.setSelection(editText.getText().length());
        }
    }

    public class SourceItemListener implements AdapterView.OnItemClickListener {
        /**
         * Must be the same list shown in the picker, because the clicked position indexes it
         * directly.
         */
        public final List languages;

        public SourceItemListener(List list) {
            this.languages = list;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TranslateLanguage language = (TranslateLanguage) this.languages.get(i);
            // Choosing the current source changes nothing; a new choice only updates the field and
            // label and does not translate again.
            if (!language.code.equals(sourceLanguage.code)) {
                TranslateFragment.this.sourceLanguage = language;
                TranslateFragment.this.sourceLanguageLabel.setText(language.getDisplayName());
            }
        }
    }

    public class TargetItemListener implements AdapterView.OnItemClickListener {
        public final List languages;

        public TargetItemListener(List list) {
            this.languages = list;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TranslateLanguage language = (TranslateLanguage) this.languages.get(i);
            // Same rule for the target: an unchanged code is ignored and no new translation
            // starts.
            if (!language.code.equals(targetLanguage.code)) {
                TranslateFragment.this.targetLanguage = language;
                TranslateFragment.this.targetLanguageLabel.setText(language.getDisplayName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Locale locale = LocaleIconUtils.getConfigLocale(requireContext());
        TranslatorClient client;
        this.translator = new CachingTranslator(client = new TranslatorClient(locale));
        this.sourceLanguage = client.getLanguageByName("auto");
        // The auto language object returned by the client gets its name replaced by a string
        // resource before being shown.
        this.sourceLanguage.name = getString(R.string.e_);
        String targetCode = LocaleIconUtils.stripRegion(LocaleIconUtils.toLocaleTag(locale));
        // When the stripped code is zh and the locale country is TW, the target becomes zh_HANT.
        if ("zh".equals(targetCode) && locale.getCountry().equals("TW")) {
            targetCode = "zh_HANT";
        }
        this.targetLanguage = this.translator.getLanguageByCode(targetCode);
        Timber.d("source: %s, target: %s", this.sourceLanguage, this.targetLanguage);
        this.inputText = (EditText) view.findViewById(R.id.az);
        this.resultText = (TextView) view.findViewById(R.id.fo);
        this.clearButton = (ImageView) view.findViewById(R.id.cg);
        this.copyButton = (ImageView) view.findViewById(R.id.ck);
        this.translateButton = (ImageView) view.findViewById(R.id.cj);
        Context context = requireContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.translate_go);
        if (drawable != null) {
            // mutate() keeps the tint from reaching other users of the same drawable.
            drawable = drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            this.translateButton.setImageDrawable(drawable);
        }
        this.sourceLanguageLabel = (TextView) view.findViewById(R.id.fg);
        this.targetLanguageLabel = (TextView) view.findViewById(R.id.fk);
        this.progressView = new ProgressBarAnimator((ProgressBar) view.findViewById(R.id.cw));
        this.inputText.addTextChangedListener(new InputWatcher());
        this.inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                onFocusChanged(hasFocus);
            }
        });
        this.clearButton.setOnClickListener(new ClearClickListener());
        view.findViewById(R.id.ci).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                swapLanguages();
            }
        });
        this.resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                enableEditing();
            }
        });
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                copyResult();
            }
        });
        this.sourceLanguageLabel.setText(this.sourceLanguage.getDisplayName());
        this.sourceLanguageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showSourcePicker();
            }
        });
        this.targetLanguageLabel.setText(this.targetLanguage.getDisplayName());
        this.targetLanguageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showTargetPicker();
            }
        });
        this.translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                translate();
            }
        });
        // Restores only when both SOURCE and TARGET are non-empty; the restored query fills the
        // input but is not translated.
        Bundle bundle = BundleCache.getInstance().getBundle("TRANSLATE_CACHE");
        if (bundle != null) {
            String source = bundle.getString("SOURCE", "");
            if (!source.isEmpty()) {
                String target = bundle.getString("TARGET", "");
                if (!target.isEmpty()) {
                    this.sourceLanguage = this.translator.delegate.getLanguageByName(source);
                    this.sourceLanguageLabel.setText(this.sourceLanguage.getDisplayName());
                    this.targetLanguage = this.translator.delegate.getLanguageByCode(target);
                    this.targetLanguageLabel.setText(this.targetLanguage.getDisplayName());
                    this.inputText.setText(bundle.getString("QUERY", ""));
                }
            }
        }
        // lastResult is still null here, so the input gets seven lines and the result row stays
        // hidden.
        setMode(1);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.z, container, false);
    }

    public final void showLanguagePicker(String title, List<TranslateLanguage> languages, String selectedCode, AdapterView.OnItemClickListener clickListener) {
        // index becomes the position of selectedCode in the list; if no code matches it stays 0,
        // and if several match the last one wins. With codes auto, en, fr and selectedCode fr,
        // index is 2.
        List<String> entries = new ArrayList<>(languages.size());
        int index = 0;
        for (TranslateLanguage language : languages) {
            if (selectedCode.equals(language.code)) {
                index = entries.size();
            }
            entries.add(language.getDisplayName());
        }
        DialogBuilder builder = DialogBuilder.create(requireContext());
        builder.params.title = title;
        builder.setSingleChoiceList(entries.toArray(new String[entries.size()]), index, clickListener);
        builder.show();
    }

    public void translate() {
        // Disposing the previous request first means only the newest one can reach
        // TranslateResultCallback.
        if (this.pendingTask != null) {
            this.pendingTask.dispose();
        }
        String query = this.inputText.getText().toString().trim();
        if (!query.isEmpty()) {
            // The bar moves to a random value from 10 to 44 while the request runs; nextInt(35)
            // yields 0 to 34.
            this.progressView.animateTo(this.random.nextInt(35) + 10, true);
            // TranslateTask runs on the io scheduler, its Optional is delivered on the main thread
            // to TranslateResultCallback, and errors go to ThrowableLogger.
            this.pendingTask = Single.fromCallable(new TranslateTask(this, query)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TranslateResultCallback(this), ThrowableLogger.INSTANCE);
            return;
        }
        // Blank or whitespace-only input starts no request; it drops the last result and returns
        // to the edit layout.
        this.progressView.animateTo(100, false);
        this.lastResult = null;
        setMode(1);
    }

    public void showTargetPicker() {
        // The target picker lists getSupportedLanguages while the source picker uses getLanguages.
        List<TranslateLanguage> languages = this.translator.delegate.getSupportedLanguages();
        showLanguagePicker(getString(R.string.pk), languages, this.targetLanguage.code, new TargetItemListener(languages));
    }

    public void showSourcePicker() {
        List<TranslateLanguage> languages = this.translator.delegate.getLanguages();
        showLanguagePicker(getString(R.string.pj), languages, this.sourceLanguage.code, new SourceItemListener(languages));
    }

    public void copyResult() {
        // Copies nothing while the result view is empty.
        if (this.resultText.length() > 0) {
            Context context = requireContext();
            AppUtils.copyToClipboard(context, this.resultText.getText().toString(), context.getString(R.string.pp));
        }
    }

    public void enableEditing() {
        setMode(2);
    }

    public void swapLanguages() {
        TranslateLanguage translateLanguage = this.sourceLanguage;
        // An auto-detected source is replaced by the language the last result was detected in
        if ("auto".equals(this.sourceLanguage.code) && this.lastResult != null) {
            String fromLang = this.lastResult.fromLang;
            translateLanguage = this.translator.getLanguageByName(fromLang);
        }
        // No swap while the effective source is still auto or equals the target. With source auto,
        // a last result detected as fr and target en, the source becomes en, the target fr, and
        // the input and result texts change places.
        if (!"auto".equals(translateLanguage.code) && !translateLanguage.code.equals(this.targetLanguage.code)) {
            this.sourceLanguage = this.targetLanguage;
            this.targetLanguage = translateLanguage;
            this.sourceLanguageLabel.setText(this.sourceLanguage.getDisplayName());
            this.targetLanguageLabel.setText(this.targetLanguage.getDisplayName());
            String inputText = this.inputText.getText().toString();
            this.inputText.setText(this.resultText.getText().toString());
            this.resultText.setText(inputText);
        }
    }

    public void onFocusChanged(boolean gainFocus) {
        // Gaining focus returns to editing; losing it shows the result layout only when a result
        // exists.
        if (gainFocus) {
            setMode(1);
        } else if (this.lastResult != null) {
            setMode(2);
        }
    }

    // Mode 1 edits the input, mode 2 shows the translation
    public final void setMode(int mode) {
        // Returns at once when the mode is unchanged, so repeated calls do not reset line counts
        // or focus.
        if (this.mode != mode) {
            Timber.d("enter mode: %d", mode);
            this.mode = mode;
            if (mode == 1) {
                if (this.lastResult == null) {
                    // Without a result the input takes seven lines and the result row is hidden.
                    this.inputText.setLines(7);
                    this.resultText.setVisibility(View.GONE);
                    this.copyButton.setVisibility(View.GONE);
                    return;
                }
                // With a result, the input keeps five lines and the result shrinks to one line
                // scrolled back to its start.
                this.inputText.setLines(5);
                this.resultText.setScrollX(0);
                this.resultText.setLines(1);
                this.resultText.setVisibility(View.VISIBLE);
                this.copyButton.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                // Result view: the input collapses to one line, the result gets five lines and
                // focus, and the keyboard is hidden.
                this.inputText.setLines(1);
                this.inputText.setScrollX(0);
                this.resultText.setLines(5);
                this.resultText.setScrollX(0);
                this.resultText.setVisibility(View.VISIBLE);
                this.copyButton.setVisibility(View.VISIBLE);
                this.resultText.requestFocus();
                AppUtils.hideKeyboardFrom(this.inputText);
            }
        }
    }

    @Override
    public void onDestroyView() {
        Bundle bundle = new Bundle();
        // Same format as the find bar's cache: expired_time is epoch seconds plus 180, alongside
        // the query and both language codes.
        bundle.putLong("expired_time", (System.currentTimeMillis() / 1000) + 180);
        bundle.putString("QUERY", this.inputText.getText().toString());
        bundle.putString("SOURCE", this.sourceLanguage.code);
        bundle.putString("TARGET", this.targetLanguage.code);
        BundleCache instance = BundleCache.getInstance();
        if (bundle.isEmpty()) {
            instance.bundles.remove("TRANSLATE_CACHE");
        } else {
            instance.bundles.put("TRANSLATE_CACHE", bundle);
        }
        // Disposing here stops a request still running from updating views that are being
        // destroyed.
        if (this.pendingTask != null) {
            this.pendingTask.dispose();
        }
        super.onDestroyView();
    }
}
