/*
 * Handles DownloadTask's Optional on the main thread. An empty Optional shows one message built
 * with the url. A present one shows another message and then reloads that script's row through
 * refreshScript.
 */
package app.script;

import pridelin.blink.R;

import app.script.model.ScriptMeta;
import app.intent.contract.Optional;
import app.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class DownloadResultConsumer implements Consumer
{
	public final ScriptListFragment fragment;
	public final String url;

	public DownloadResultConsumer(ScriptListFragment fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override public final void accept(Object object) {
		ScriptListFragment fragment = this.fragment;
		String url = this.url;
		Optional meta = (Optional) object;

		if (!meta.isPresent()) {
			AppUtils.showDialogOnUiThread(fragment.requireContext(), fragment.getString(R.string.pt, url), null, null);
		} else {
			AppUtils.showDialogOnUiThread(fragment.requireContext(), fragment.getString(R.string.pu, url), null, null);
			// Only the saved id is taken from the result, because refreshScript reads the meta
			// again from the database.
			int scriptId = ((ScriptMeta) meta.get()).id;
			fragment.refreshScript(scriptId);
		}
	}
}
