/*
 * Plants a Timber tree that writes log output to rotating files in a directory given as an
 * optional path. No tree is planted when the path is absent, when the directory can't be created,
 * or when the file handler fails to open; in those cases Timber is left unchanged.
 */
package app.log;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.ui.JulLogTree;
import app.intent.contract.Optional;
import io.reactivex.rxjava3.functions.Consumer;
import timber.log.Timber;

public final class FileLogTreeInstaller implements Consumer {
	public static final FileLogTreeInstaller INSTANCE = new FileLogTreeInstaller();

	@Override
	public final void accept(Object o) {
		Optional value = (Optional) o;

		JulLogTree tree = null;
		if (value.isPresent()) {
			String path = (String) value.get();
			File target = new File(path);
			if (!target.isDirectory() && !target.mkdirs()) {
				Object[] args = new Object[0];
				Timber.w("The directory can not be make", args);
			} else {
				boolean append = true;
				// %g is replaced by the rotation generation, so with a count of 3 the files are
				// log-0.txt, log-1.txt and log-2.txt.
				String name = "log-%g.txt";
				String pathname = new File(target, name).getAbsolutePath();
				// Each file is capped at 1048576 bytes before the handler rotates to the next one.
				long size = 1 * 1024 * 1024;
				int count = 3;

				String loggerName = "FileLoggerTree";
				Logger logger = new JulLogTree.NamedLogger(loggerName);
				logger.setLevel(Level.ALL);

				FileHandler handler;
				try {
					// A logger that already carries a handler reuses its first handler instead of
					// opening the same files again.
					if (logger.getHandlers().length == 0) {
						handler = new FileHandler(pathname, (int)size, count, append);
						handler.setFormatter(new JulLogTree.MessageFormatter());
						logger.addHandler(handler);
					} else {
						handler = (FileHandler)logger.getHandlers()[0];
					}
				} catch (Exception e) {
					Timber.w(e);
					handler = null;
				}

				if (handler != null) {
					tree = new JulLogTree(logger, handler, pathname, count, 5);
				}
			}
		}

		if (tree != null) {
			// plant the tree into the logging forest
			Timber.plant(tree);
		}
	}
}
