/*
 * Screen for writing or editing one userscript. onCreate takes the data store from the session,
 * and configureTopBar adds the help and save items and keeps the bar. onViewCreated then fills the
 * code field from the stored script or from a template. Saving parses the text, offers to prepend
 * a header when parsing fails, and writes the row on an IO thread. ScriptSaveConsumer then posts
 * the id under RESULT_KEY and closes the screen. scriptId is the state shared by the loader, the
 * save path and the result consumer.
 */
package app.script;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

import app.util2.BrowserUtils;
import app.util2.ToolbarHelper;
import app.util.AppUtils;
import app.browser2.SessionHolder;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.url.UrlUtils;
import app.ui.click.DebouncedClickListener;
import app.dialog.DialogBuilder;
import app.nav.fragment.TopBarFragment;
import app.ui.util.UiUtils;
import app.player.controls.SwipeBackLayout;

public class ScriptEditorFragment extends TopBarFragment
{
	/**
	 * Request key shared with ScriptListFragment, which listens on it to refresh the saved
	 * script's row.
	 */
	static final String RESULT_KEY = "script_result_v2";

	// Userscript header inserted at the top of the code
	private static final String SCRIPT_HEADER_TEMPLATE = "// ==UserScript==\n// @name         New Userscript\n// @namespace    http://tampermonkey.net/\n// @version      0.1\n// @description  try to take over the world!\n// @author       You\n// @run-at       document-start\n// @match        https://*/*\n// @grant        none\n// ==/UserScript==\n\n";
	/**
	 * Full template for new scripts: the header followed by an empty wrapper function.
	 */
	private static final String VIOLENT_MONKEY_TEMPLATE = SCRIPT_HEADER_TEMPLATE + "(function() {\n    'use strict';\n\n    // Your code here...\n})();";
	/**
	 * The header's match value, which onViewCreated replaces with an http or https url taken from
	 * the arguments, making that page the script's only match.
	 */
	private static final String CODE_TEMPLATE_URL_PATTERN = "https://*/*";

	public DataStore repository;
	public SwipeBackLayout gestureView;
	public TopNaviBarLayout topBar;
	public EditText nameInput;
	public EditText descriptionInput;
	public EditText codeInput;
	/**
	 * Stays -1 until onViewCreated reads the 'id' argument. After a successful save,
	 * ScriptSaveConsumer overwrites it with the returned id.
	 */
	public int scriptId = -1;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		// 加载内容区布局
		return inflater.inflate(R.layout.u, container, false);
	}

	@Override
	public void configureTopBar(TopNaviBarLayout topBar) {
		ToolbarHelper.setupToolbarRes(topBar, R.string.x);

		topBar.addNaviItem(new TopNaviBarLayout.NaviItem(1, 0, null, getString(R.string.h0)), new HelpClickListener());
		topBar.addNaviItem(new TopNaviBarLayout.NaviItem(0, 0, null, getString(R.string.ai)), new SaveClickListener());

		this.topBar = topBar;
	}

	/**
	 * Needs topBar from configureTopBar and repository from onCreate. An id above zero loads stored
	 * code asynchronously; any other id shows the template.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		gestureView = (SwipeBackLayout) view.findViewById(UiUtils.viewId);
		nameInput = (EditText) view.findViewById(R.id.b3);
		descriptionInput = (EditText) view.findViewById(R.id.aw);
		nameInput.setVisibility(View.GONE);
		descriptionInput.setVisibility(View.GONE);
		codeInput = (EditText) view.findViewById(R.id.at);
		gestureView.setEnableGesture(false);
		nameInput.setFocusable(true);
		descriptionInput.setFocusable(true);
		codeInput.setFocusable(true);

		Bundle extras = getArguments();
		// Missing arguments and a missing 'id' key both give -1.
		int scriptId = extras == null ? -1 : extras.getInt("id", -1);
		this.scriptId = scriptId;

		TopNaviBarLayout topBar = this.topBar;

		if (scriptId > 0) {
			topBar.setTitle(getString(R.string.x));
			Timber.d("load script code for %d", this.scriptId);

			// Loads on the IO thread and sets the text on the main thread. awaitResult ties the
			// subscription to the view lifecycle owner, and failures are only logged.
			ScriptLoader loader = new ScriptLoader(this);

			((MaybeSubscribeProxy) Maybe.fromCallable(loader)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.to(AppUtils.awaitResult(getViewLifecycleOwner())))
					.subscribe(new ScriptTextSetter(this), LogErrorConsumer.INSTANCE);
		} else {
			topBar.setTitle(getString(R.string.b1));

			Bundle args = getArguments();
			String url = args == null ? null : args.getString("url");

			// Only a url with an http scheme is put into the template; anything else keeps the
			// generic match.
			if (UrlUtils.hasHttpScheme(url)) {
				String code = VIOLENT_MONKEY_TEMPLATE.replace(CODE_TEMPLATE_URL_PATTERN, url);
				codeInput.setText(code);
			} else {
				codeInput.setText(VIOLENT_MONKEY_TEMPLATE);
			}
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onViewCreated and both click listeners cast and use this store, so it must be set here
		// first.
		repository = SessionHolder.getSession().dataStore;
	}

	/**
	 * Inserts at offset 0 and removes nothing, so the existing code follows the header; nothing is
	 * saved until the user presses save again.
	 */
	public void insertHeader() {
		int offset = 0;
		codeInput.getText().replace(offset, offset, SCRIPT_HEADER_TEMPLATE);
	}

	/**
	 * Empty text does nothing. When findMeta returns null the task inserts a new row; otherwise it
	 * updates that row, and the stored download url goes into parsing with the code.
	 */
	public class SaveClickListener extends DebouncedClickListener
	{
		@Override
		public void onDebouncedClick(View view) {
			ScriptEditorFragment fragment = ScriptEditorFragment.this;

			String code = fragment.codeInput.getText().toString();
			if (code.isEmpty()) {
				return;
			}

			ScriptMeta meta = ((ScriptDatabase) fragment.repository).findMeta(fragment.scriptId);
			String downloadUrl = meta == null ? null : meta.downloadUrl;
			ScriptEntry script = ScriptEntry.parse(code, downloadUrl);
			if (script == null) {
				// The code has no valid userscript header: offer to insert one
				DialogBuilder builder = DialogBuilder.create(fragment.requireContext());
				builder.setTitle(R.string.ov);
				builder.setMessage(R.string.ie);
				builder.setPositiveButton(android.R.string.ok, new TemplateInsertListener(fragment));
				builder.setNegativeButtonListener(android.R.string.cancel, null);
				builder.show();
				return;
			}

			// Runs the insert or update on the IO thread; a result of 0 means failure, and
			// ScriptSaveConsumer then leaves the editor open.
			ScriptSaveTask task = new ScriptSaveTask(fragment, meta, script);

			((SingleSubscribeProxy) Single.fromCallable(task)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.to(AppUtils.awaitResult(fragment.getViewLifecycleOwner())))
					.subscribe(new ScriptSaveConsumer(fragment), LogErrorConsumer.INSTANCE);
		}
	}

	/**
	 * Shows the help text parsed as HTML, with an extra neutral button that opens an external API
	 * page in the browser.
	 */
	public class HelpClickListener extends DebouncedClickListener
	{
		@Override
		public void onDebouncedClick(View view) {
			DialogBuilder builder = DialogBuilder.create(ScriptEditorFragment.this.requireContext());
			builder.setTitle(R.string.h0);
			Spanned message = Html.fromHtml(ScriptEditorFragment.this.getString(R.string.md));
			// Assigned straight to params so the parsed HTML is passed instead of a resource id.
			builder.params.message = message;
			builder.setPositiveButton(android.R.string.ok, null);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override public final void onClick(View view) {
					String url = "https://violentmonkey.github.io/api/gm/";
					BrowserUtils.openInBrowser(ScriptEditorFragment.this.requireContext(), url);
				}
			};
			builder.setNeutralButton(R.string.i6, listener);
			builder.show();
		}
	}
}
