/*
 * Maps a file path to the list of its lines, for use as an Rx map step. A null or empty path, a
 * missing file or a directory yields an empty list. A read error is rethrown unchecked, so the
 * stream reports it as an error.
 */
package app.download.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Function;

public final class FileLinesReader implements Function {
	public static final FileLinesReader INSTANCE = new FileLinesReader();

	@Override
	public final Object apply(Object o) {
		String path = (String) o;
		List<String> list = new ArrayList<>();
		if (path != null && !path.isEmpty()) {
			File file = new File(path);
			if (file.exists() && !file.isDirectory()) {
				try {
					FileInputStream inputStream = new FileInputStream(file);
					InputStreamReader streamReader = new InputStreamReader(inputStream);
					BufferedReader buffer = new BufferedReader(streamReader);
					while (true) {
						String line = buffer.readLine();
						if (line == null) {
							buffer.close();
							streamReader.close();
							inputStream.close();
							break;
						}
						// Blank lines are skipped, so the list holds only lines with content.
						if (!line.isEmpty()) {
							list.add(line);
						}
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return list;
	}
}
