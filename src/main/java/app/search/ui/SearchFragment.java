/*
 * Shows a full-screen search overlay whose views are built in code by onCreateView and wired up in
 * onViewCreated. Before either runs, onCreate sets up the settings and the suggestion source that
 * their listeners rely on. Typed text is debounced and sent to the SuggestionConfig on an IO
 * thread, and each result replaces the historyItems list that HistoryAdapter draws. Enter, the
 * cards button or a tapped suggestion go through search, which closes the overlay and posts the
 * text as fragment result "input". The maximise button hands the text and its selection to
 * ResultFragment and gets them back through the "resultUrl" result.
 */
package app.search.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.view.TextViewObservable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.settings.db.SettingsData;
import app.config.HistoryItem;
import app.net.PageHtml;
import app.settings.store.SettingsAccessor;
import app.search2.SearchSuggestion;
import app.search2.SuggestionConfig;
import app.search.local.LocalSuggestionProvider;
import app.search.remote.BaiduSuggestionProvider;
import app.search.remote.BingSuggestionProvider;
import app.search.remote.GoogleSuggestionProvider;
import app.search.remote.So360SuggestionProvider;
import p.translate.search.WordSearcher;
import app.skin.ui.SkinImageLoader;
import app.util2.LocaleIconUtils;
import app.util.AppUtils;
import pridelin.blink.R;
import app.nav.fragment.DetachableFragment;
import l.c.e.layout.LayoutParamsHelper;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;
import app.ui.util.UiUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Expects the arguments that newInstance builds; its public view fields stay null until
 * onCreateView has run.
 */
public class SearchFragment extends DetachableFragment
{
    public ImageView backButton;
    public EditText inputField;
    public ImageView clearButton;
    public ImageView maximiseButton;
    public ImageView cardsButton;
    public RecyclerView resultList;
    /**
     * Strip behind the bar's buttons; onViewCreated repaints it with the "bg" argument when that
     * is non-zero.
     */
    public View dividerView;
    public int pendingSelectionStart = 0;
    public int pendingSelectionEnd = 0;
    public BaseRecyclerAdapter<SearchSuggestion> listAdapter;
    /**
     * Backing list shared with listAdapter; every writer clears or refills it and then calls
     * notifyDataSetChanged, so the adapter always redraws the full new content.
     */
    public final List<SearchSuggestion> historyItems = new ArrayList<SearchSuggestion>();
    /**
     * When true, search posts a result even if the text equals initialUrl; a non-empty title
     * argument or an engine change sets it.
     */
    public boolean inputChanged = false;
    /**
     * True when the bar sits at the top; when false the suggestion list is reversed and grows
     * upward from the bar.
     */
    public boolean showTop = true;
    public SettingsAccessor settings;
    public SuggestionConfig sourceProvider;
    /**
     * Text first placed in the field; search compares the submitted text against it to drop
     * unchanged submissions.
     */
    public String initialUrl;
    /**
     * Open tabs given to newInstance; onCreate reads it once to build the WordSearcher.
     */
    public List<HistoryItem> providerList = null;
    public boolean resultHandled = false;

    @Override
    public void onPause()
    {
        // Hides the keyboard whenever the overlay leaves the foreground, not only after a search.
        AppUtils.hideKeyboardFrom(inputField);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Bundle extras = getArguments();
        // A missing bundle is replaced so that every get below falls back to its default.
        if (extras == null)
            extras = new Bundle();
        showTop = extras.getBoolean("top", showTop);
        // The adapter works on historyItems itself, so later changes to that list appear after
        // notifyDataSetChanged.
        listAdapter = new HistoryAdapter(ItemSpec.of(R.layout.aa), historyItems);
        resultList.setAdapter(listAdapter);
        listAdapter.itemClickListener = (itemView, position) -> openHistoryItem(position);

        String url = extras.getString("url", "");
        String searchTitle = extras.getString("title", "");
        String inputText = "";
        // A title argument wins: it is shown as is and marks the input changed, so submitting it
        // unmodified still sends a result.
        if (!TextUtils.isEmpty(searchTitle))
        {
            inputChanged = true;
        }
        else
        {
            // Known pages start with an empty field; any other address is turned back into the
            // query that produced it, or else shown decoded.
            if (!TextUtils.isEmpty(url) && !PageHtml.isKnownPage(requireContext(), url))
            {
                // Recover the typed query from a results URL built from the search engine's template
                inputText = null;
                // Template of the current engine, in which "%@" marks where the query goes.
                String searchUrl = PageHtml.getSettings().getSearchUrl();
                do
                {
                    if (url == null || url.isEmpty() || searchUrl == null || searchUrl.isEmpty())
                        break;

                    int inputPos = url.indexOf('?');
                    if (inputPos <= 0)
                        break;

                    int paramPos = searchUrl.indexOf('?');
                    if (paramPos <= 0)
                        break;

                    // Both strings need a '?' after at least one character, and the parts before
                    // it must match exactly; otherwise the block ends with no query.
                    if (paramPos != inputPos || !url.substring(0, inputPos).equals(searchUrl.substring(0, paramPos)))
                    {
                        int pos1 = url.indexOf('.');
                        int pos2 = searchUrl.indexOf('.');
                        if (pos1 <= 0 || pos2 <= 0)
                            break;

                        for (int i = pos1 + 1; i < inputPos; ++i)
                        {
                            if (url.charAt(i) == '/' || url.charAt(i) == '.')
                                break;
                        }

                        break;
                    }

                    // The placeholder is looked for after the template's '?'; without one, the
                    // parameter is taken as the template's last segment up to its end.
                    paramPos = searchUrl.indexOf("%@", paramPos + 1);
                    if (paramPos < 0)
                        paramPos = searchUrl.length();

                    // Walks back from the character before the placeholder to the nearest '&' or
                    // '?': for template "a/s?hl=en&q=%@" the placeholder is at 12, the walk stops
                    // at the '&' at 9, and paramName becomes "q=".
                    int paramLen = paramPos - 1;
                    while (paramLen > 0 && searchUrl.charAt(paramLen) != '&' && searchUrl.charAt(paramLen) != '?')
                        --paramLen;
                    String paramName = searchUrl.substring(paramLen + 1, paramPos);
                    String paramName2 = paramName;
                    do
                    {
                        // Skips matches that sit inside another parameter, meaning not right after
                        // '?' or '&'; in "a/s?hl=en&q=cat+food&x=1", "q=" is found at 10, just
                        // after the '&'.
                        paramPos = url.indexOf(paramName2, inputPos);
                        if (paramPos <= 0 || url.charAt(paramPos - 1) == '?' || url.charAt(paramPos - 1) == '&')
                            break;

                        inputPos = paramPos + paramName2.length();
                    } while (true);

                    // -1 means the parameter is absent from the address, so no query is recovered.
                    if (paramPos < 0)
                        break;

                    // The value runs from after the name to the next '&' or the end: in the
                    // example from 12 to 20, giving "cat+food". An empty value gives up.
                    paramPos += paramName2.length();
                    paramLen = url.indexOf('&', paramPos);
                    if (paramLen < 0)
                        paramLen = url.length();
                    if (paramPos == paramLen)
                        break;

                    paramName = url.substring(paramPos, paramLen);
                    try
                    {
                        // Decodes percent escapes and '+' as UTF-8, turning "cat+food" into "cat
                        // food"; if decoding throws, the raw value is kept.
                        paramName = URLDecoder.decode(paramName, "utf-8");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Removes these literal markers from the query; a value whose length is no
                    // greater than a marker's is left untouched.
                    if (paramName.length() > 5)
                        paramName = paramName.replace("#ip=1", "");
                    if (paramName.length() > 8)
                        paramName = paramName.replace("#sbfbu=1", "");

                    inputText = paramName;
                } while (false);

                // Any early exit above leaves inputText null, so the whole address,
                // percent-decoded, is shown instead.
                if (TextUtils.isEmpty(inputText))
                    inputText = Uri.decode(url);
            }

            searchTitle = inputText;
        }
        // Never null here: getString falls back to "" and the parse yields a string, which search
        // relies on.
        initialUrl = searchTitle;

        inputField.setText(searchTitle);

        inputField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the release of Enter submits; the press returns false and is left to the
                // field's default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                {
                    search(inputField.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Starts in step with the prefilled text; after that the text stream keeps the button's
        // visibility current.
        clearButton.setVisibility((inputField.length() == 0)?View.GONE:View.VISIBLE);
        // Same steps as clearInput; the list is emptied and redrawn before the text is cleared.
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearButton.setVisibility(View.GONE);
                historyItems.clear();
                listAdapter.notifyDataSetChanged();
                inputField.setText("");
            }
        });

        backButton.setOnClickListener(v -> goBack());
        cardsButton.setOnClickListener(v -> submitInput());
        maximiseButton.setOnClickListener(v -> openSearchResult());
        // Tapping the overlay outside its controls closes it without posting any result.
        view.setOnClickListener(v -> goBack());

        int bgColor = extras.getInt("bg", 0);
        // With a non-zero bg the divider takes that colour, and icons and text switch to one of
        // two colour pairs chosen by whether bg is light.
        if (bgColor != 0)
        {
            dividerView.setBackgroundColor(bgColor);

            boolean light = UiUtils.isLightColor(bgColor);
            int highlightColor = ContextCompat.getColor(requireContext(), light ? R.color.a3 : R.color.c17170443);
            UiUtils.tintImages(ContextCompat.getColor(requireContext(), light ? R.color.x : R.color.c17170443), backButton, clearButton, maximiseButton, cardsButton);
            inputField.setTextColor(highlightColor);
            inputField.setHintTextColor(highlightColor);
        }

        // Posted so focus and the soft keyboard are requested once the view is attached;
        // SHOW_IMPLICIT makes it an implicit request.
        inputField.post(new Runnable()
        {
            @Override
            public void run()
            {
                inputField.requestFocus();
                InputMethodManager imm = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Load suggestions while the user types
        new TextViewObservable(inputField)
                .doOnNext(text -> clearButton.setVisibility(text.length() != 0 ? View.VISIBLE : View.GONE))
                .debounce(200L, TimeUnit.MILLISECONDS)
                // Only the suggestions are fetched off the main thread: the view work stays on it.
                .switchMap(text -> Observable.fromCallable(() -> sourceProvider.getSuggestions(text.toString()))
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .to(AppUtils.awaitResult(getViewLifecycleOwner()))
                .subscribe(suggestions -> {
                    // Runs on the main thread after observeOn; a change within 200 ms restarts the
                    // debounce, and switchMap drops fetches for text that has since changed, so
                    // only the newest text's suggestions land here.
                    historyItems.clear();
                    historyItems.addAll(suggestions);
                    listAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
    }

    /**
     * Does what the clear button's listener does, for callers outside the view.
     */
    public void clearInput()
    {
        clearButton.setVisibility(View.GONE);
        historyItems.clear();
        listAdapter.notifyDataSetChanged();
        inputField.setText("");
    }

    /**
     * Sends whatever is typed, as Enter does; bound to the cards button.
     */
    public void submitInput()
    {
        search(inputField.getText().toString());
    }

    /**
     * For key events forwarded from outside the field; same Enter-on-release rule as the field's
     * own listener, and returns true when consumed.
     */
    public boolean onKeyAction(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
        {
            search(inputField.getText().toString());
            return true;
        }

        return false;
    }

    /**
     * A tab entry (type 4) sends the tab marker plus its source as the id; other entries send
     * their url, or their title when url is null or empty. pos must be a valid index into
     * historyItems.
     */
    public void openHistoryItem(final int pos)
    {
        SearchSuggestion item = historyItems.get(pos);
        String url = item.type == 4 ? "BLINK-SWITCH-TAB:" + item.source : (item.url != null && !item.url.isEmpty() ? item.url : item.title);
        search(url);
    }

    /**
     * Closes the overlay without posting a result, unlike search.
     */
    public void goBack()
    {
        getParentFragmentManager().popBackStack();
    }

    public void openSearchResult()
    {
        // Registered before ResultFragment is added and tied to this fragment's lifecycle, so the
        // reply reaches handleResult once this fragment is started again.
        getParentFragmentManager().setFragmentResultListener("resultUrl", this, (requestKey, result) -> handleResult(result));

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.setCustomAnimations(R.animator.a, R.animator.n, R.animator.n, R.animator.b);
        String resultUrl = inputField.getText().toString();
        // The current selection travels with the text; handleResult takes it back as
        // "resultSelection".
        int[] selection = new int[] {inputField.getSelectionStart(), inputField.getSelectionEnd()};
        Bundle arguments = new Bundle();
        arguments.putString("url", resultUrl);
        arguments.putIntArray("selection", selection);
        // Added on top rather than replacing this fragment, and pushed on the back stack so that
        // going back returns here with the field intact.
        transaction.add(R.id.fragment_container, ResultFragment.class, arguments, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Inner class so that binding can read showTop and write to inputField.
     */
    public class HistoryAdapter extends BaseRecyclerAdapter<SearchSuggestion>
    {
        public HistoryAdapter(ItemSpec spec, List<SearchSuggestion> items)
        {
            super(spec, items);
        }

        @Override
        public void bindItem(BaseViewHolder holder, final SearchSuggestion item, final int pos)
        {
            // Both lines are capped at 256 characters, and a line with empty text is hidden.
            holder.setText2(R.id.fi, AppUtils.truncateWithEllipsis(item.title, 256));
            holder.setText2(R.id.fj, AppUtils.truncateWithEllipsis(item.url, 256));
            holder.setVisible(R.id.fi, !TextUtils.isEmpty(item.title));
            holder.setVisible(R.id.fj, !TextUtils.isEmpty(item.url));
            int icon = R.drawable.svg_search;
            int iconName = R.string.oe;

            // Type 1 or 2 gets the bookmark icon, 4 the cards icon and 8 the timer icon; any other
            // type keeps the search icon.
            switch (item.type)
            {
                case 1:
                case 2:
                    icon = R.drawable.svg_bookmark;
                    iconName = R.string.nn;
                    break;

                case 4:
                    icon = R.drawable.svg_cards;
                    iconName = R.string.oh;
                    break;

                case 8:
                    icon = R.drawable.svg_timer;
                    iconName = R.string.nz;
                    break;
            }

            ((ImageView) holder.findView(R.id.ch)).setImageResource(icon);
            final String contentDescription = getString(iconName);
            // The description string is stored as the icon's tag, not as its contentDescription.
            holder.findView(R.id.ch).setTag(contentDescription);
            // Only with the bar at the bottom is this row control turned a quarter turn; showTop
            // is fixed for the fragment, so recycled rows stay consistent.
            if (!showTop)
                holder.findView(R.id.c5).setRotation(-90.0f);
            // Copies the entry into the field for editing, preferring url over title and putting
            // the cursor at the end, without submitting it.
            holder.findView(R.id.c5).setOnClickListener(v -> {
                String text = !TextUtils.isEmpty(item.url) ? item.url : item.title;
                inputField.setText(text);
                inputField.setSelection(inputField.length());
            });

            // Applied on every bind so that each recycled row picks up the current skin.
            SkinImageLoader imageLoader = SkinImageLoader.getInstance();
            imageLoader.applySkin(holder.view, imageLoader.skinPath);
        }
    }

    /**
     * Engine ids: -2 Baidu, -3 Bing, -5 So360, -1 Google. Any other id falls back to Baidu for a
     * zh-CN locale or when isChineseLocale() holds, otherwise Google.
     */
    public final void updateSourceProvider()
    {
        int engineId = settings.getEngineId();
        sourceProvider.secondaryProvider = engineId == -2
                ? new BaiduSuggestionProvider()
                : engineId == -3
                        ? new BingSuggestionProvider()
                        : engineId == -5
                                ? new So360SuggestionProvider()
                                : engineId == -1
                                        ? new GoogleSuggestionProvider()
                                        : (AppUtils.isChineseLocale() || "zh-CN".equals(LocaleIconUtils.getCurrentLocaleTag()) ? new BaiduSuggestionProvider() : new GoogleSuggestionProvider());
        // Drops the previous engine's cached remote suggestions so they are not reused for the new
        // engine.
        if (sourceProvider.remoteCache != null)
        {
            sourceProvider.remoteCache.clear();
            sourceProvider.remoteCache = null;
        }
    }

    /**
     * Closes the overlay in every case; the "input" result is posted only when the text differs
     * from initialUrl or inputChanged is set. For example, opened on a page whose query reads "cat
     * food", pressing Enter unchanged pops with no result.
     */
    public final void search(String url)
    {
        AppUtils.hideKeyboardFrom(inputField);
        getParentFragmentManager().popBackStack();
        if (!inputChanged && initialUrl.equals(url))
           return;

        Bundle result = new Bundle();
        result.putString("input", url);
        getParentFragmentManager().setFragmentResult("input", result);
    }

    /**
     * items must hold a SettingsData at newPos, and picking the engine already stored does
     * nothing. Otherwise the engine is saved, the providers are rebuilt and inputChanged is set,
     * so the same text can be resubmitted to the new engine.
     */
    public void onItemSelected(List items, int oldPos, int newPos)
    {
        int newId = ((SettingsData) items.get(newPos)).id;
        if (newId == settings.getEngineId())
            return;

        settings.setEngineId(newId);
        updateSourceProvider();
        inputChanged = true;
    }

    /**
     * Handles the reply under "resultUrl". A null resultUrl changes nothing; resultGo submits the
     * text at once, and otherwise the selection is restored in a post that runs after the pending
     * view updates.
     */
    public void handleResult(Bundle result)
    {
        String resultUrl = result.getString("resultUrl", null);
        final boolean resultGo = result.getBoolean("resultGo", false);
        int[] selection = result.getIntArray("resultSelection");

        if (resultUrl != null)
        {
            inputField.setText(resultUrl);
            if (resultGo)
                search(resultUrl);
            else
            {
                inputField.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only a two-element array is applied, read as start and end.
                        if (selection != null && selection.length == 2)
                            inputField.setSelection(selection[0], selection[1]);
                    }
                });
            }
        }

        // Removes any result still stored under that key so it cannot be delivered again.
        getParentFragmentManager().clearFragmentResult("resultUrl");
    }

    /**
     * Runs before onCreateView and onViewCreated, whose listeners use settings and sourceProvider;
     * providerList must already be set, which newInstance does.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        settings = PageHtml.getSettings();
        // No remote provider is passed here; updateSourceProvider on the next line sets
        // secondaryProvider from the stored engine id.
        sourceProvider = new SuggestionConfig(new LocalSuggestionProvider(PageHtml.getBookmarkStore()), null, new WordSearcher(providerList), settings.getSourceFlags());
        updateSourceProvider();
    }

    /**
     * Every bar view shares the height buttonSize, and each anchor rule names an id generated
     * earlier, so views are made in the order back, cards, maximise, clear, input.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle extras = getArguments();
        // No arguments means the bar is at the top; onViewCreated reads the same key again.
        showTop = extras == null || extras.getBoolean("top", showTop);
        int buttonSize = requireContext().getResources().getDimensionPixelSize(R.dimen.b2);
        RelativeLayout result = new RelativeLayout(requireContext());
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        result.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.a_));

        ImageView view = new ImageView(requireContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        view.setLayoutParams(layoutParams);
        view.setId(ViewCompat.generateViewId());
        int padding = UiUtils.dpToPx(requireContext(), 13.0f);
        view.setPaddingRelative(padding, padding, padding, padding);
        view.setBackgroundResource(R.drawable.u);
        // Translate the helper's alignment flags into RelativeLayout parent rules
        int layoutPos = showTop ? 1 : 128;
        for (int pos : LayoutParamsHelper.RULES)
        {
            if ((layoutPos & pos) == pos)
            {
                int rule;
                if (pos == 1)
                    rule = RelativeLayout.ALIGN_PARENT_START;
                else if (pos == 8)
                    rule = RelativeLayout.ALIGN_PARENT_END;
                else if (pos == 16)
                    rule = RelativeLayout.ALIGN_PARENT_TOP;
                else if (pos == 128)
                    rule = RelativeLayout.ALIGN_PARENT_BOTTOM;
                else
                    continue;
                layoutParams.addRule(rule);
            }
        }
        layoutParams.setMarginStart(1);
        layoutParams.setMarginEnd(1);
        AppUtils.tintWithAccent(view);
        AppUtils.setImageWithTitle(view, R.drawable.svg_arrow_left, R.string.oe);
        view.setContentDescription(getString(R.string.lg));
        backButton = view;

        // Each later button gets a fresh id before its own rules are added, so the next view can
        // anchor to it.
        LayoutParamsHelper<ImageView> layoutParamsHelper6 = new LayoutParamsHelper<>(view = new ImageView(requireContext()), new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        view.setId(ViewCompat.generateViewId());
        padding = UiUtils.dpToPx(requireContext(), 13.0f);
        layoutParamsHelper6.view.setPaddingRelative(padding, padding, padding, padding);
        layoutParamsHelper6.view.setBackgroundResource(R.drawable.u);
        layoutParamsHelper6.addAnchorRules(16, backButton.getId());
        layoutParamsHelper6.addAlignRules(8);
        AppUtils.tintWithAccent(layoutParamsHelper6.view);
        AppUtils.setImageWithTitle(layoutParamsHelper6.view, R.drawable.a9, R.string.ny);
        layoutParamsHelper6.view.setContentDescription(getString(R.string.lo));
        cardsButton = layoutParamsHelper6.view;

        LayoutParamsHelper<ImageView> layoutParamsHelper2 = new LayoutParamsHelper<>(view = new ImageView(requireContext()), new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        view.setId(ViewCompat.generateViewId());
        padding = UiUtils.dpToPx(requireContext(), 13.0f);
        layoutParamsHelper2.view.setPaddingRelative(padding, padding, padding, padding);
        layoutParamsHelper2.view.setBackgroundResource(R.drawable.u);
        layoutParamsHelper2.addAnchorRules(16, backButton.getId());
        layoutParamsHelper2.addAnchorRules(4, cardsButton.getId());
        AppUtils.tintWithAccent(layoutParamsHelper2.view);
        AppUtils.setImageWithTitle(layoutParamsHelper2.view, R.drawable.svg_maximise, R.string.nt);
        layoutParamsHelper2.view.setContentDescription(getString(R.string.dz));
        maximiseButton = layoutParamsHelper2.view;

        LayoutParamsHelper<ImageView> layoutParamsHelper = new LayoutParamsHelper<>(view = new ImageView(requireContext()), new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        view.setId(ViewCompat.generateViewId());
        padding = UiUtils.dpToPx(requireContext(), 13.0f);
        layoutParamsHelper.view.setPaddingRelative(padding, padding, padding, padding);
        layoutParamsHelper.view.setBackgroundResource(R.drawable.u);
        layoutParamsHelper.addAnchorRules(16, backButton.getId());
        layoutParamsHelper.addAnchorRules(4, maximiseButton.getId());
        AppUtils.tintWithAccent(layoutParamsHelper.view);
        AppUtils.setImageWithTitle(layoutParamsHelper.view, R.drawable.a7, R.string.no);
        layoutParamsHelper.view.setContentDescription(getString(R.string.dx));
        clearButton = layoutParamsHelper.view;

        LayoutParamsHelper<EditText> layoutParamsHelper4 = new LayoutParamsHelper<>(new EditText(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonSize));
        layoutParamsHelper4.view.setBackgroundColor(Color.TRANSPARENT);
        layoutParamsHelper4.addAnchorRules(4, clearButton.getId());
        layoutParamsHelper4.addAnchorRules(18, backButton.getId());
        if ((layoutParamsHelper4.flags & 2) == 2)
            ((RelativeLayout.LayoutParams) layoutParamsHelper4.layoutParams).alignWithParent = false;
        inputField = layoutParamsHelper4.view;
        inputField.setHint(R.string.lo);
        inputField.setImeOptions(EditorInfo.IME_ACTION_GO);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputField.setGravity(Gravity.CENTER_VERTICAL);
        // The prefilled address is selected when the field gains focus, so typing replaces it.
        inputField.setSelectAllOnFocus(true);
        inputField.setTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a4));
        inputField.setHintTextColor(AppUtils.resolveThemeAttr(requireContext(), R.attr.a4));
        // setImportantForAutofill exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            inputField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        inputField.setSingleLine(true);

        LayoutParamsHelper<RecyclerView> recyclerLayoutParams = new LayoutParamsHelper<>(new RecyclerView(requireContext(), null), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int bgColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.z);
        recyclerLayoutParams.view.setBackgroundColor(bgColor);
        // The list takes a different anchor rule against the back button depending on where the
        // bar sits.
        recyclerLayoutParams.addAnchorRules(showTop ? 32 : 64, backButton.getId());
        resultList = recyclerLayoutParams.view;
        resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        resultList.setScrollBarSize(requireContext().getResources().getDimensionPixelSize(R.dimen.a2));
        resultList.setVerticalScrollBarEnabled(true);
        UiUtils.setScrollbarThumb(resultList, ContextCompat.getDrawable(resultList.getContext(), R.color.ag));
        resultList.setFadingEdgeLength(UiUtils.dpToPx(requireContext(), 32.0f));
        resultList.setVerticalFadingEdgeEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerLayoutParams.view.getContext());
        // For a bottom bar, reverse layout plus stack-from-end puts the first suggestion at the
        // bottom, next to the bar, with the list growing upward.
        layoutManager.setStackFromEnd(!showTop);
        layoutManager.setReverseLayout(!showTop);
        recyclerLayoutParams.view.setLayoutManager(layoutManager);

        resultList.setItemAnimator(new DefaultItemAnimator());

        final LayoutParamsHelper<View> dividerLayoutParams = new LayoutParamsHelper<>(new View(requireContext()), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonSize));
        dividerLayoutParams.addAnchorRules(16, backButton.getId());
        bgColor = AppUtils.resolveThemeAttr(requireContext(), R.attr.z);
        dividerLayoutParams.view.setBackgroundColor(bgColor);
        // Added first so it is drawn beneath every later child; the list follows, then the bar's
        // controls are drawn on top.
        result.addView(dividerView = dividerLayoutParams.view);

        ((ViewGroup)result).addView(resultList);
        ((ViewGroup)result).addView(backButton);
        ((ViewGroup)result).addView(inputField);
        ((ViewGroup)result).addView(clearButton);
        ((ViewGroup)result).addView(maximiseButton);
        ((ViewGroup)result).addView(cardsButton);
        return result;
    }

    /**
     * The overlay as the address bar opens it. url: the current page's address; title: a text to
     * edit instead of it (may be null); top: whether the bar sits at the top; bg: the bar's color
     * (0 keeps the theme's); tabs: the open tabs, each with its index as id, which a tab hit sends
     * back as "BLINK-SWITCH-TAB:" + id (may be null). The submitted text comes back as fragment
     * result "input".
     */
    public static SearchFragment newInstance(String url, String title, boolean top, int bg, List<HistoryItem> tabs)
    {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("top", top);
        args.putInt("bg", bg);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        // Kept as a field rather than in the arguments, so it must be set here, before onCreate
        // hands it to WordSearcher.
        fragment.providerList = tabs;
        return fragment;
    }
}
