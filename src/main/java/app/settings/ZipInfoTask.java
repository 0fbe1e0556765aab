/*
 * Creates info.txt in folder from infoText, appends it to the files list and writes every listed
 * file into zipFile. It returns Boolean true only if at least one entry was added.
 */
package app.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

import app.util2.BrowserUtils;

import timber.log.Timber;

// Writes the info text to info.txt and zips it together with the given files.
public class ZipInfoTask implements Callable {
	public final File folder;
	public final String infoText;
	public final List files;
	public final File zipFile;

	public ZipInfoTask(LogViewFragment fragment, File folder, String infoText, List files, File zipFile) {
		super();
		this.folder = folder;
		this.infoText = infoText;
		this.files = files;
		this.zipFile = zipFile;
	}

	@Override
	public final Object call() {
		final File folder = this.folder;
		final String infoText = this.infoText;
		final List files = this.files;

		final File infoFile = new File(folder, "info.txt");
		BrowserUtils.writeStringToFile(infoFile, infoText);
		// This changes the list passed in, not a copy.
		files.add(infoFile);

		final String fileName = this.zipFile.getAbsolutePath();
		boolean result = false;
		if (files.size() > 0) {
			int count = -1;

			ZipOutputStream zip;
			try {
				// If the stream cannot be opened, the error is logged and call returns false.
				zip = new ZipOutputStream(new FileOutputStream(fileName));
			} catch (Exception e) {
				Timber.e(e);
				zip = null;
			}

			if (zip != null) {
				// Any failure while zipping leaves count at -1.
				try {
					int i = 0;
					Iterator iterator = files.iterator();
					while (iterator.hasNext()) {
						final Object obj = iterator.next();
						final File f = (File) obj;
						final boolean added;
						try {
							added = BrowserUtils.addToZip(
									f.getParent(), f.getName(),
									zip);
						} catch (Throwable e) {
							try {
								zip.close();
							} catch (Throwable ignored) {
							}
							// The rethrow lands in the outer catch, which closes the stream again
							// and leaves count at -1.
							throw e;
						}
						if (added)
							i++;
					}

					zip.finish();
					zip.close();
					// Example: of three files, addToZip adds two, so count is 2 and the result is
					// true; if none were added the result is false.
					count = i;
				} catch (Throwable t) {
					try {
						zip.close();
					} catch (Throwable ignored) {
					}
				}
			}
			result = count > 0;
		}
		return result;
	}

}
