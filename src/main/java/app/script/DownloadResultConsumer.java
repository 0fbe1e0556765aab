package app.script;

import pridelin.blink.R;

import app.script.model.ScriptMeta;
import app.intent.contract.Optional;

public class DownloadResultConsumer implements f.a.a.e.c_2
{
	public final ScriptListFragment fragment;
	public final String url;

	public DownloadResultConsumer(ScriptListFragment fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override public final void a(Object object) {
		ScriptListFragment fragment = this.fragment;
		String url = this.url;
		Optional meta = (Optional) object;

		// An empty result means parsing, dependency download, insert or update failed in
		// DownloadTask. Either message includes the string given at construction.
		if (!meta.isPresent()) {
			f.a.a.i.a.B1(fragment.O0(), fragment.a0(R.string.pt, url), null, null);
		} else {
			f.a.a.i.a.B1(fragment.O0(), fragment.a0(R.string.pu, url), null, null);
			int scriptId = ((ScriptMeta) meta.get()).id;
			// On success the row is reloaded, or added at the top if it is not listed yet.
			fragment.refreshScript(scriptId);
		}
	}
}
