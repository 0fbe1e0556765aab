/*
 * Runs one HTTP(S) download as a job that returns a DownloadResult. call() first probes the URL,
 * unless flag bit 2 records an earlier probe, then downloads the file in chunks and maps the
 * outcome to a final task status. The probe loop sends one request per Referer candidate through
 * ResponseHandler. The handler shares an error slot and a countdown with the loop, and passes a
 * 200/206 response to processResponse, which fills in size, range support, MIME type and chunk
 * count. download() creates and persists the chunks, preallocates the output, submits one
 * ChunkDownloadTask per chunk and waits for them. cancel() coordinates with download() through the
 * subTasks list, guarded by the object lock.
 */
package app.download2;

import android.database.sqlite.SQLiteDatabase;
import android.system.ErrnoException;

import app.download.core.AppExecutors;
import app.download.engine.core.BackgroundThreadPool;
import app.download.db.DownloadDatabase;
import app.download.db.TaskStore;
import download.store.model.Chunk;
import download.store.model.DownloadTask;
import download.event.DownloadObserver;
import app.mime.MimeTypes;
import net.lorlerel.HttpRequest;
import app.storage.NetworkChecker;
import app.storage.OutputSink;
import app.storage.OutputSinkFactory;
import app.util.AppUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

public class DownloadTask2 implements app.download2.DownloadTask {
    public final AppExecutors executor;
    public final DownloadTask task;
    public final TaskStore store;
    public final OutputSinkFactory fileStorage;
    /**
     * Asked for network availability before probing, and passed on to every ChunkDownloadTask.
     */
    public final NetworkChecker fileWriter;
    public final DownloadObserver notifier;
    /**
     * Holds the response of a successful probe when chunkCount is 1, so the single chunk job can
     * take it over. call() disconnects it if no chunk took it.
     */
    public HttpURLConnection connection = null;
    /**
     * cancel() can be called from the scheduler's thread while call() and the probe handler poll
     * this flag through isCancelled().
     */
    public volatile boolean cancelled = false;
    /**
     * Non-null only while download() is submitting or awaiting chunks. cancel() uses it to choose
     * between cancelling the chunks and writing status 80 itself.
     */
    public List<ChunkTask> subTasks = null;

    public DownloadTask2(AppExecutors executor, DownloadTask task, TaskStore taskStore, OutputSinkFactory osf, NetworkChecker fileWriter, DownloadObserver notifier) {
        this.executor = executor;
        this.task = task;
        this.notifier = notifier;
        this.store = taskStore;
        this.fileStorage = osf;
        this.fileWriter = fileWriter;
    }

    public final void setStatus(int newStatus) {
        int oldStatus = task.status;
        // Equal statuses are skipped, so listeners such as the scheduler get no duplicate change.
        if( oldStatus == newStatus ) return ;
        task.status = newStatus;
        notifier.dispatchStatus(task, oldStatus, newStatus);
    }

    @Override
    public synchronized void cancel() {
        // This method holds the object lock, and download() takes the same lock when it adds each
        // chunk to subTasks. So a chunk is either cancelled in this loop or sees cancelled set
        // before it is submitted.
        cancelled = true;
        if( subTasks != null ) {
            for( ChunkTask c : subTasks ) {
                c.cancel();
            }
        }
        else {
            if( !AppUtils.isInformationalOrSuccess(task.status) ) {
                setStatus(80);
            }
        }
    }

    public final boolean isCancelled() {
        // An interrupt, such as one from Future.cancel(true), also counts as cancellation.
        return cancelled || Thread.currentThread().isInterrupted();
    }

    @Override
    public DownloadResult call() {
        DownloadError de = null;
        // An already informational status returns success without any network access.
        if( AppUtils.isInformationalCode(task.status) ) {
            return DownloadResult.success();
        }

        // processResponse sets bit 2 after an accepted probe, so a retried task goes straight to
        // downloading with the size and chunk count found earlier.
        if( (task.flags & 2) == 2 ) {
            // skip preflight
        }
        else {
            // probe/preflight
            setStatus(91);
            if( fileWriter.isNetworkAvailable() ) {
                final String originalUrl = task.url;
                final DownloadError[] errHolder = {null};
                // One probe request per candidate Referer, taken from the end of the list.
                String referer = null;
                if (task.headers != null) {
                    referer = task.headers.get("Referer");
                    if (referer == null) referer = task.headers.get("referer");
                }
                // Candidates are tried from the last index down, and a null candidate sets the
                // Referer to null. With a Referer R that differs from the URL, the order is R,
                // then the URL, then null. With no Referer, null is tried first, then the URL
                // itself.
                String[] urls = null;
                if (referer != null && !referer.isEmpty()) {
                    if (referer.equals(this.task.url)) {
                        urls = new String[]{null, referer};
                    } else {
                        urls = new String[]{ null, this.task.url, referer };
                    }
                }
                else {
                    urls = new String[]{ this.task.url, null };
                }
                final String[] fUrls = urls;
                // One-element array so the handler can lower it by one per outcome, or set it to
                // -1 after an accepted response or a cancellation; the loop ends when it goes
                // below zero.
                final int[] idx = {fUrls.length - 1};
                do {
                    String u = fUrls[idx[0]];
                    // Each attempt starts from the original URL, because onRedirect stores every
                    // redirect target in task.url.
                    this.task.url = originalUrl;
                    try {
                        HttpRequest req = new HttpRequest(task.url);
                        req.followRedirects = false;
                        req.callback = new ResponseHandler(errHolder, u, idx);
                        req.execute();
                    } catch (MalformedURLException e) {
                        // A malformed URL or a security setup failure ends probing at once; every
                        // candidate uses the same URL and would fail the same way.
                        errHolder[0] = new DownloadError(21, e);
                        break;
                    } catch (GeneralSecurityException e) {
                        errHolder[0] = new DownloadError(22, e);
                        break;
                    }
                } while (idx[0] >= 0);
                // Only the last attempt's error survives, because prepareRequest clears the slot
                // before each request.
                de = errHolder[0];
            } else {
                // No network becomes status 95 below, a status the scheduler queries again when it
                // picks pending tasks.
                de = new DownloadError(32);
            }
        }

        if( de == null ) {
            setStatus(92);
            de = download();
            // A 4xx on a multi-chunk download is retried as a single chunk
            if( de != null && 1 != task.chunkCount && de.code >= 400 && de.code < 500 ) {
                task.chunkCount = 1;
                store.deleteChunks(task.id);
                de = download();
            }
        }

        // A probe connection still held here was never handed to a chunk, for example when
        // download() returned before building the chunk jobs.
        if( connection != null ) {
            connection.disconnect();
            connection = null;
        }
        DownloadResult result;
        if( de == null ) {
            setStatus(100);
            result = DownloadResult.success();
        }
        else {
            int newStatus;
            // Code 1, produced on cancellation or interruption, becomes 80, the status pause()
            // also writes. Code 32 becomes 95. Any other error stores its description in remark
            // and becomes 200.
            if( de.code == 1 ) {
                newStatus = 80;
            }
            else if( de.code == 32 ) {
                newStatus = 95;
            }
            else {
                task.remark = de.getDescription();
                newStatus = 200;
            }
            setStatus(newStatus);
            result = new DownloadResult( 2, de);
        }
        return result;
    }

    public final DownloadError download() {
        if( this.isCancelled() ) {
            return new DownloadError(1);
        }

        // Chunks saved by an earlier run are reused; new ones are created only when none are
        // stored.
        List<Chunk> chunks = store.getChunks(task.id);

        if( chunks == null || chunks.isEmpty() ) {
            chunks = createChunks(task);
            int count = persistChunks(chunks);
            // Chunks are read back from the store only when every insert succeeded; otherwise the
            // unsaved in-memory list is used.
            if( count == chunks.size() ) {
                chunks = store.getChunks(task.id);
            }
        }

        if( chunks == null ) {
            return new DownloadError(12);
        }

        OutputSink fout = null;
        DownloadError de = null;
        // Without the range flag, the expected file length is 0.
        long totalSize = task.isFlagSet()? task.totalSize : 0;
        try {
            fout = fileStorage.open(task.uriString);
            // A length mismatch preallocates the file to the expected size and syncs it. An empty
            // or missing file also calls resetChunks for the task first.
            if( fout.getLength() != totalSize ) {
                if( fout.getLength() <= 0 ) {
                    store.resetChunks(task.id);
                }
                fout.preallocate(totalSize);
                fout.sync();
            }
        }
        catch (IOException|IllegalArgumentException|ErrnoException e) {
            de = new DownloadError(12, e);
        } finally {
            // Close errors are ignored, so only open, preallocate or sync failures give error 12.
            try { if(fout != null) fout.close(); } catch (IOException e) {}
        }
        if( de != null) return de;

        int chunkCount = chunks.size();
        ArrayList<ChunkDownloadTask> chunkTasks = new ArrayList<ChunkDownloadTask>();
        for( int i = 0; i < chunkCount; i++) {
            ChunkDownloadTask t = new ChunkDownloadTask(task, chunks.get(i), fileStorage, fileWriter, notifier);
            // Only a single-chunk download takes over the probe's connection. The field is cleared
            // so that call() does not disconnect the connection the chunk now holds.
            if( chunkCount == 1 && connection != null ) {
                t.connection = connection;
                connection = null;
            }
            chunkTasks.add(t);
        }

        ArrayList<ChunkDownloadTask> failures = new ArrayList<ChunkDownloadTask>();
        synchronized (this) {
            this.subTasks = new ArrayList<ChunkTask>();
        }
        de = null;
        if( chunkTasks.size() > 0 ) {
            if( isCancelled() ) {
                return new DownloadError(1);
            }
            failures.clear();
            boolean fail = false;
            int total = chunkTasks.size();
            this.subTasks.clear();
            ArrayList<Future> tasks = new ArrayList<Future>();
            for(int i = 0; i < total; i++) {
                synchronized (this) {
                    subTasks.add(chunkTasks.get(i));
                    // cancelled is read under the same lock as cancel(), so a cancel that ran
                    // before this chunk was added still reaches it here.
                    if( cancelled ) chunkTasks.get(i).cancel();
                }
                Future result = ((BackgroundThreadPool) this.executor.backgroundExecutor).submit( chunkTasks.get(i) );
                tasks.add(result);
            }
            if( tasks.size() > 0 ) {
                chunkTasks.clear();
                // Futures are awaited in submission order. Once one chunk fails, every later
                // future is cancelled with interruption instead of awaited.
                for(Future future : tasks) {
                    if( fail ) {
                        future.cancel(true);
                        continue;
                    }
                    ChunkResult result = null;
                    try {
                        // An exception from get is a hard failure of that chunk.
                        result = (ChunkResult) future.get();
                    }
                    catch(Exception e) {
                        de = new DownloadError(20, e);
                        fail = true;
                    }
                    if( result != null && result.code == 2 ) {
                        de = result.error;
                        // Errors 500, 503 and 20 do not set fail, so the remaining chunks are
                        // still awaited. de keeps that error unless a later chunk reports another
                        // one.
                        if( de != null && (de.code == 503 || de.code == 500 || de.code == 20) ) {
                            chunkTasks.add( new ChunkDownloadTask( task, result.chunkInfo, fileStorage, fileWriter, notifier) );
                            continue;
                        }
                        fail = true;
                    }
                }

                if( !fail ) {
                    chunkTasks.addAll(failures);
                }
            }
            else {
                de = new DownloadError(30);
            }
        }
        synchronized (this) {
            // Cleared so that a cancel() after this point writes status 80 itself instead of
            // cancelling chunk jobs.
            this.subTasks = null;
        }
        return de;
    }

    private List<Chunk> createChunks(DownloadTask task) {
        List<Chunk> chunks = new ArrayList<Chunk>();
        // The file is cut into equal slices, and the last one takes the remainder. Example:
        // totalSize 10,000,000 and chunkCount 3 give step 3,333,333, offsets 0, 3,333,333 and
        // 6,666,666, and a last length of 3,333,334. Unknown size or no range support gives one
        // chunk of length 0.
        if( 0 < task.totalSize && task.isFlagSet() ) {
            long step = task.totalSize / task.chunkCount;
            for(int i = 0; i < task.chunkCount; i++ ) {
                long offset = step * i;
                long length = step;
                if( i == task.chunkCount - 1 ) {
                    length = task.totalSize - offset;
                }
                Chunk c = new Chunk();
                c.taskId = task.id;
                c.offset = offset;
                c.length = length;
                chunks.add(c);
            }
        }
        else {
            Chunk c = new Chunk();
            c.taskId = task.id;
            c.offset = 0;
            c.length = 0;
            chunks.add(c);
        }
        return chunks;
    }

    private int persistChunks(List<Chunk> chunks) {
        int c = 0;
        for( Chunk chunk : chunks ) {
            // Clears the store's per-task chunk cache before the rows are inserted.
            store.chunksByTask.remove(chunk.taskId);
        }
        DownloadDatabase db = (DownloadDatabase) store.db;
        SQLiteDatabase sdb = db.getWritableDatabase();
        try {
            sdb.beginTransaction();
            for (Chunk chunk : chunks) {
                long rowId = sdb.insert("chunks", null, db.chunkToValues(chunk));
                // An insert that fails returns -1 and is not counted, so download() sees a short
                // count and keeps its in-memory chunks.
                if (rowId > 0) c++;
            }
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns 0. Since setTransactionSuccessful was not reached,
            // endTransaction rolls back every insert made in this call.
            c = 0;
        }
        sdb.endTransaction();
        return c;
    }

    /**
     * Receives the callbacks of one probe request and records its outcome.
     */
    public class ResponseHandler implements HttpRequest.HttpCallback {
        /**
         * One-element array shared with the probe loop; it holds the error of the latest attempt,
         * or null.
         */
        public final DownloadError[] errors;
        /**
         * Referer candidate for this attempt; it may be null.
         */
        public String referer;
        /**
         * Shared with the probe loop. Each response or failure lowers it by one; -1 ends the loop.
         */
        public final int[] retriesLeft;

        public ResponseHandler(final DownloadError[] errors, final String referer, int[] r) {
            this.errors = errors;
            this.referer = referer;
            this.retriesLeft = r;
        }

        @Override
        public void onRedirectLimit() {
            errors[0] = new DownloadError(25);
            retriesLeft[0]--;
        }

        @Override
        public void prepareRequest(HttpURLConnection conn) {
            // Clears the previous attempt's error, so an accepted response leaves no stale error
            // behind.
            errors[0] = null;
            // custom headers
            if (task.headers != null && task.headers.size() > 0) {
                for (Map.Entry<String, String> entry : task.headers.entrySet()) {
                    // A Referer from the task headers is skipped in any letter case, so only this
                    // attempt's candidate is sent.
                    if (!"Referer".equalsIgnoreCase(entry.getKey())) {
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            conn.setRequestProperty("Referer", referer);
        }

        @Override
        public void onRedirect(String newUrl, boolean sameHost) {
            task.url = newUrl;
        }

        @Override
        public void onResponse(HttpURLConnection conn, int code, String message) {
            if (isCancelled()) {
                errors[0] = new DownloadError(1);
                // Setting -1 stops the probe loop at once, so no later candidate is tried after
                // cancellation.
                retriesLeft[0] = -1;
                return;
            }
            // The count drops before the status check, so a reply other than 200/206 moves on to
            // the next candidate with its HTTP error kept.
            retriesLeft[0]--;
            if (code != 200 && code != 206) {
                errors[0] = DownloadError.httpError(code, message);
                return;
            }
            boolean ok = processResponse(conn, code, referer);
            // If processResponse rejects the response, errors[0] stays null from prepareRequest.
            // If no candidate is left, the probe then ends without error and the download goes
            // ahead.
            if (ok) {
                if( task.chunkCount == 1 ) {
                    // Kept only for a single chunk, because download() hands it to that one chunk
                    // job.
                    connection = conn;
                }
                retriesLeft[0] = -1;
            }
        }

        @Override
        public void onFailure(Exception e) {
            // An interrupted read other than a timeout counts as cancellation (code 1, later
            // status 80); a timeout or any other failure gives code 20.
            if (isCancelled() || (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException))) {
                errors[0] = new DownloadError(1, e);
            } else {
                errors[0] = new DownloadError(20, e);
            }
            retriesLeft[0]--;
        }
    }

    /**
     * Reads the headers of a 200/206 probe response into the task.
     *
     * @return true if the response was taken over, false if its HTML-ness differs from the task's MIME type
     */
    private boolean processResponse(HttpURLConnection conn, int code, String refererUrl) {
        // Parse MIME type from Content-Type header
        String mimetype = conn.getContentType();
        // Strip charset parameter: "text/html; charset=utf-8" → "text/html"
        if (mimetype != null) {
            int semi = mimetype.indexOf(';');
            // The type is lower-cased only when a parameter is present. A type without ';' keeps
            // its letter case for the equals checks below.
            if (semi > 0) mimetype = mimetype.substring(0, semi).trim().toLowerCase(Locale.ROOT);
        }
        String extension = MimeTypes.getExtension(mimetype);

        // When MIME type is unknown, try to guess from URL / Content-Disposition
        if ( mimetype == null || "application/octet-stream".equals(mimetype)) {
            String cd = conn.getHeaderField("Content-Disposition");
            // Falls back to a file name built from the final URL and Content-Disposition. Only a
            // name that contains a dot changes the extension and the MIME type.
            String name = AppUtils.guessFileName(conn.getURL().toString(), cd, null);
            int lastIdx = name.lastIndexOf('.');
            if (lastIdx >= 0) {
                extension = name.substring(lastIdx + 1);
                mimetype = MimeTypes.getMimeType(extension, mimetype);
            }
        }

        boolean isHtmlNow = "text/html".equals(mimetype) || "html".equals(extension) || "htm".equals(extension);
        boolean wasHtml = "text/html".equals(task.mimeType);
        // A switch between HTML and non-HTML rejects the response. None of the task fields below
        // are updated, and the probe loop moves on to the next candidate.
        boolean changed = isHtmlNow != wasHtml;

        if (!changed) {
            if ((task.flags & 4) == 4) {
                // Flag bit 4 lets the response rename the file. Example: name 'video.tmp' with
                // extension 'mp4' becomes 'video.mp4', and 'video' becomes 'video.mp4'. An empty
                // or 'bin' extension keeps the name, but the MIME type is still replaced.
                if (mimetype != null && !mimetype.equalsIgnoreCase(task.mimeType)) {
                    String filename = task.name;
                    if (extension != null && !extension.isEmpty() && !"bin".equals(extension)) {
                        int dot = filename.lastIndexOf('.');
                        if (dot >= 0) filename = filename.substring(0, dot + 1) + extension;
                        else filename = filename + "." + extension;
                    }
                    task.name = filename;
                    task.mimeType = mimetype;
                }
            }

            // Content-Length → totalSize
            if (conn.getHeaderField("Transfer-Encoding") == null) {
                long length = -1;
                try { length = Long.parseLong(conn.getHeaderField("Content-Length")); } catch (NumberFormatException nfe) {}
                task.setTotalSize(length);
            }

            // Content-Range → totalSize while the length is still unknown
            if (task.totalSize == -1) {
                String contentRange = conn.getHeaderField("Content-Range");
                long totalSize = -1;
                if (contentRange != null && !contentRange.isEmpty()) {
                    contentRange = contentRange.substring(6); // skip "bytes "
                    int slash = contentRange.indexOf('/');
                    int dash = contentRange.indexOf('-');
                    boolean totalKnown = false;
                    if (slash > 0) {
                        String sz = contentRange.substring(slash + 1);
                        if (!"*".equals(sz)) {
                            totalSize = AppUtils.parseLongSafe(sz);
                            totalKnown = true;
                        }
                    }
                    if (!totalKnown) {
                        if (!"*".startsWith(contentRange) && dash > 0) {
                            String start = contentRange.substring(0, dash);
                            String end = slash > 0 ? contentRange.substring(dash + 1, slash) : contentRange.substring(dash + 1);
                            totalSize = AppUtils.parseLongSafe(end) - AppUtils.parseLongSafe(start) + 1;
                            if (totalSize < 0) totalSize = -1;
                        }
                    }
                }
                task.setTotalSize(totalSize);
            }

            // Range support detection
            boolean rangeSupported = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"))
                    || conn.getHeaderField("Content-Range") != null;
            task.setFlagSet(rangeSupported);

            // HTML files can't be chunked
            if (isHtmlNow) {
                // HTML is always fetched as one unsized stream, whatever the headers said.
                task.setTotalSize(-1);
                task.setFlagSet(false);
            }

            // ETag
            String etag = conn.getHeaderField("ETag");
            if (etag != null && !etag.isEmpty()) {
                task.putHeader("ETag", etag);
            }

            // Save referer, mark the probe as done
            task.putHeader("Referer", refererUrl);
            // Bit 2 makes a later call() skip probing.
            task.flags |= 2;

            // Determine chunk count
            if (task.totalSize > 0 && task.isFlagSet()) {
                // Allows at most one chunk per full 512 KiB. Example: 1,500,000 bytes gives
                // floor(2.86) = 2, so a requested chunkCount of 4 becomes 2, and any size below
                // 512 KiB gives 1. Unknown size or no range support forces one chunk and clears
                // the range flag.
                int maxByDevice = Math.max(1, (int) Math.floor(task.totalSize / 512.0f / 1024.0f));
                task.chunkCount = Math.min(Math.max(1, task.chunkCount), maxByDevice);
            } else {
                task.chunkCount = 1;
                task.setFlagSet(false);
            }
        }

        return !changed;
    }
}
