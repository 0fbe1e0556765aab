/*
 * Builds the install or update prompt from a pair of the fetched entry and the stored meta; the
 * meta is null when the script is not installed. The title and message differ for a new script, a
 * different version and the same version. OK hands the entry to CardClickListener, with update set
 * when a stored meta exists.
 */
package app.script;

import androidx.core.util.Pair;

import pridelin.blink.R;

import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;

import io.reactivex.rxjava3.functions.Consumer;

public class UpdateDialogConsumer implements Consumer
{
	public final ScriptListFragment fragment;

	public UpdateDialogConsumer(ScriptListFragment fragment) {
		this.fragment = fragment;
	}

	@Override public final void accept(Object object) {
		ScriptListFragment fragment = this.fragment;
		Pair entry = (Pair) object;

		ScriptEntry meta = (ScriptEntry) entry.first;
		ScriptMeta script = (ScriptMeta) entry.second;

		String currentVersion = script == null ? null : script.version;
		String newVersion = meta.meta.version;

		// Example: a stored 1.0 with no fetched version gives 1.0 against 1.0, the same-version
		// branch. With neither version present, "0.1" is compared against null, which takes the
		// update branch.
		if (newVersion == null) {
			newVersion = currentVersion != null ? currentVersion : "0.1";
		}

		DialogBuilder builder = DialogBuilder.create(fragment.requireContext());

		String messageText;

		if (script == null) {
			builder.params.title = fragment.getString(R.string.pb);
			String arg1 = meta.meta.name;
			String arg2 = newVersion;

			messageText = fragment.getString(R.string.ir, arg1, arg2);
		} else {
			// The versions compare as plain strings, so 1.0 and 1.00 count as different.
			boolean isUpdate = !newVersion.equals(currentVersion);

			String title;

			if (isUpdate) {
				title = fragment.getString(R.string.pl);
			} else {
				title = fragment.getString(R.string.pe);
			}

			builder.params.title = title;

			if (isUpdate) {
				String arg1 = meta.meta.name;
				String arg2 = currentVersion != null ? currentVersion : "0.1";
				String arg3 = newVersion;

				messageText = fragment.getString(R.string.j3, arg1, arg2, arg3);
			} else {
				String arg1 = meta.meta.name;
				String arg2 = newVersion;

				messageText = fragment.getString(R.string.ix, arg1, arg2);
			}
		}

		builder.params.message = messageText;
		boolean update = script != null;

		builder.setPositiveButton(android.R.string.ok, new CardClickListener(fragment, meta, update, script));
		builder.setNegativeButtonListener(android.R.string.cancel, null);
		builder.show();
	}
}
