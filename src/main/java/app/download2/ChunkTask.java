/*
 * A Callable producing a ChunkResult that can also be cancelled.
 */
package app.download2;

import java.util.concurrent.Callable;

public interface ChunkTask extends Callable<ChunkResult> {


	void cancel() ;
}
