/*
 * Opens an OutputSink for a task's uri string.
 */
package app.storage;

import java.io.FileNotFoundException;

public interface OutputSinkFactory {
	OutputSink open(String uri)throws FileNotFoundException;
}
