/*
 * Dialog fragment that confirms a single download before it starts. onCreate rebuilds a
 * DownloadInfo from the fragment arguments, and onViewCreated fills in a missing mime type, file
 * name and size. Each change is written back with saveState under the same keys, so a recreated
 * fragment rebuilds the same state. Network urls with a negative length are measured by a
 * FileInfoLoader on the io scheduler, and its result reaches refreshView on the main thread
 * through RefreshConsumer. The download button either enqueues the url with the system
 * DownloadManager or stores a DownloadTask for the in-app downloader, depending on a setting of
 * the host fragment, and the cancel, copy-link and download buttons all end by dismissing the
 * dialog.
 */
package app.download3;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import app.browser2.BrowserFragment;
import app.browser2.PresenterHolder;
import app.browser2.ShowDownloadTasksAction;
import app.browser2.ShowSystemDownloadsAction;
import app.ui.ResponsiveDialogFragment;
import app.util2.BrowserUtils;
import app.mime.MimeTypes;
import download.store.model.DownloadTask;
import pridelin.blink.R;
import app.util.AppUtils;
import autodispose2.MaybeSubscribeProxy;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

public class DownloadDialog extends ResponsiveDialogFragment {

    /**
     * Declares no methods; onDownloadClicked casts whatever is set as listener to PresenterHolder
     * to reach the BrowserFragment.
     */
    public interface DownloadListener2 {
    }

    /**
     * Bound in onViewCreated; updateSizeLabel and refreshView dereference these, so they may run
     * only after the views exist.
     */
    public TextView sizeView, shareButton;
    public EditText fileNameInput;
    /**
     * While this is null, the download button only dismisses the dialog.
     */
    public DownloadDialog.DownloadListener2 listener;
    /**
     * Shared by all handlers and changed in place: onViewCreated fills gaps, and onDownloadClicked
     * overwrites the name and mime type.
     */
    public DownloadInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty bundle leaves info null. onViewCreated then calls dismiss and sets up no
            // views.
            if (!bundle.isEmpty()) {
                // Absent keys read back as null strings and a length of 0, the Bundle defaults.
                info = new DownloadInfo(bundle.getString("url"),
                                        bundle.getString("fileName"),
                                        bundle.getString("userAgent"),
                                        bundle.getString("contentDisposition"),
                                        bundle.getString("mimeType"),
                                        bundle.getLong("contentLength"));
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id that onViewCreated looks up.
        return inflater.inflate(R.layout.i, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (null != dialog) {
            // A tap outside the dialog no longer closes it; the null check covers a fragment that
            // has no dialog.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        DownloadInfo info = this.info;
        // A missing url leaves nothing to download, so the dialog closes at once.
        if (info == null || info.url == null) {
            dismiss();
            return;
        }

        String fileName = info.fileName;
        Timber.d("file name: %s", fileName);

        // A data: URL carries its content inline, so the mime type and name are derived from the
        // url itself.
        if (info.url.startsWith("data:")) {
            String mime = info.mimeType; // guess mime type.
            if (mime == null || mime.isEmpty() || mime.contains("/*") || "application/octet-stream".equals(mime)) {
                mime = getMimeByDataUrl(info.url);
                info.mimeType = mime;
            }
            if (fileName == null || fileName.isEmpty()) {
                String ext = MimeTypes.getExtension(mime);
                // A missing name becomes the 32 hex digits of a random UUID, plus the mime type's
                // extension when MimeTypes returns one.
                fileName = UUID.randomUUID().toString().replace("-", "");
                if (ext != null) fileName = fileName + "." + ext;
            } else {
                // Only the last 7 characters are searched for a dot. Example: "photo" has no dot
                // there, so the extension from MimeTypes is appended, while "backup.tar.gz" has a
                // dot at index 6 of its 13 characters and keeps its name.
                if (fileName.indexOf('.', Math.max(0, fileName.length() - 7)) < 0) {
                    if (mime != null) {
                        String ext = MimeTypes.getExtension(mime);
                        if (ext != null) fileName = fileName + "." + ext;
                    }
                }
                saveState();
            }
            // Past this point a data: URL always has a non-empty name, so the guess below runs
            // only for other urls.
            info.fileName = fileName;
            saveState();
        }

        Timber.d("mime type: %s", info.mimeType);
        // When there is still no name, it is built by guessFileName from the url, the content
        // disposition and the mime type. A name ending in .apk also forces the package-archive mime
        // type.
        if (fileName == null) {
            fileName = AppUtils.guessFileName(info.url, info.contentDisposition, info.mimeType);
            Timber.d("update file name: %s, with params: %s %s %s", fileName, info.url, info.contentDisposition, info.mimeType);
            info.fileName = fileName;
            if (fileName.endsWith(".apk")) {
                info.mimeType = "application/vnd.android.package-archive";
            }
            saveState();
        }

        fileNameInput = view.findViewById(R.id.au);
        sizeView = view.findViewById(R.id.f0);

        // The field shows the resolved name; user edits are read back only when download is
        // clicked.
        fileNameInput.setText(fileName);
        fileNameInput.setSelectAllOnFocus(true);
        // On focus, onFocusChanged selects the base name, so typing over it keeps the extension.
        fileNameInput.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(hasFocus));

        view.findViewById(R.id.eo).setOnClickListener(v -> onCancelClicked());

        (shareButton = view.findViewById(R.id.eq)).setOnClickListener(v -> onCopyLinkClicked());
        // Shows the length taken from the arguments; the label is updated again after the estimate
        // or fetch below changes it.
        updateSizeLabel();

        view.findViewById(R.id.eu).setOnClickListener(v -> onDownloadClicked());

        // Only a network url whose length is negative is fetched; a length of 0 or more is kept.
        boolean fetchSize = false;
        if (URLUtil.isNetworkUrl(info.url)) {
            if (info.contentLength < 0) fetchSize = true;
        } else if (URLUtil.isDataUrl(info.url)) {
            if (info.contentLength <= 0) {
                // The length stays 0 when isDataUri rejects the url, there is no comma, or the sample
                // is empty. In that case the size label is hidden.
                long contentLength = 0;
                String any = info.url;
                if (AppUtils.isDataUri(any)) {
                    int offset = any.indexOf(',');
                    if (offset >= 0) {
                        // Treated as base64 when ";base64" appears anywhere in the url after its
                        // first character.
                        boolean base64 = any.indexOf(";base64") > 0;
                        // Number of payload characters after the comma, used to scale up the
                        // decoded size of the sample.
                        int estimatedTotal = any.length() - offset - 1;
                        int sampleLimit = 256;
                        int start = offset + 1;
                        // The size is estimated from a decoded sample of the payload.
                        String sample = any.substring(start, Math.min(offset + sampleLimit + 1, any.length()));
                        if (!sample.isEmpty()) {
                            // One-element array read after decodeDataPayload; when it holds 0, the
                            // length stays 0.
                            int[] coding = new int[1];
                            byte[] bytes = AppUtils.decodeDataPayload(sample, base64, coding);
                            if (coding[0] > 0) {
                                // Example: if 256 sampled characters decode to 192 bytes with
                                // coding[0] = 256, a 1024-character payload is estimated at 192 *
                                // 4 = 768 bytes. The product is divided last, so the result is
                                // rounded down only once.
                                contentLength = (long) bytes.length * estimatedTotal / coding[0];
                            }
                        }
                    }
                }
                info.contentLength = contentLength;
                // Estimates above 1019904 bytes hide the copy-link button here; refreshView uses a
                // larger limit.
                if (info.contentLength > 1019904L) {
                    shareButton.setVisibility(View.GONE);
                }
                updateSizeLabel();
                // Persists the estimate, so a recreated dialog with a positive estimate skips this
                // branch.
                saveState();
            }
        }

        if (fetchSize) {
            // FileInfoLoader gets this dialog. The Maybe is bound to the view lifecycle owner
            // through AppUtils.awaitResult, a result calls refreshView through RefreshConsumer,
            // and an error is logged by WarningLogger. A null result from the callable completes
            // the Maybe empty, so refreshView is then not called.
            FileInfoLoader task = new FileInfoLoader(this);
            ((MaybeSubscribeProxy) Maybe.fromCallable(task)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AppUtils.awaitResult(getViewLifecycleOwner())))
                    .subscribe(new RefreshConsumer(this), WarningLogger.INSTANCE);
        }

    }

    /**
     * Returns the mime type declared in a data: URL. When it is empty or octet-stream, the type is
     * sniffed from the payload. Returns null when isDataUri rejects the url, when there is no comma, or
     * when nothing matches.
     */
    private static String getMimeByDataUrl(String url) {
        if (!AppUtils.isDataUri(url)) {
            return null;
        }
        String mime;
        boolean base64 = false;
        int contentStart;
        // The ";base64," form is tried first. Example: for data:image/png;base64,iVBOR the offset
        // is 14, the mime is image/png and the payload starts at 22.
        int offset = url.indexOf(";base64,");
        if (offset > 0) {
            base64 = true;
            mime = url.substring(5, offset).trim();
            contentStart = offset + 8;
        } else {
            offset = url.indexOf(',');
            if (offset < 0) {
                return null;
            }
            // Without base64 the declared type keeps any parameters, so
            // data:text/plain;charset=utf-8,hi yields text/plain;charset=utf-8.
            mime = url.substring(5, offset).trim();
            contentStart = offset + 1;
        }
        if (mime.isEmpty() || "application/octet-stream".equals(mime)) {
            // Only the first 0x90, that is 144, payload characters are decoded for sniffing.
            String sample = url.substring(contentStart, Math.min(contentStart + 0x90, url.length())).trim();
            byte[] data = AppUtils.decodeDataPayload(sample, base64, null);
            // Cleared so that an unrecognised payload returns null rather than the empty or
            // octet-stream type.
            mime = null;
            // Check MIME by header.
            if (data != null && data.length > 0) {
                // The first four bytes; fewer decoded bytes are padded with zeros.
                byte[] mark = Arrays.copyOf(data, 4);
                String hex = null;
                if (mark != null && mark.length > 0) {
                    // Each byte becomes two uppercase hex digits, so the marker is an 8-character
                    // string such as 89504E47.
                    StringBuilder sb = new StringBuilder();
                    for (byte value : mark) {
                        String h = Integer.toHexString(0xFF & value);
                        if (h.length() < 2) sb.append(0);
                        sb.append(h);
                    }
                    hex = sb.toString().toUpperCase(Locale.ROOT);
                }
                // The first pattern found anywhere in the marker wins, so the order of these
                // checks decides overlaps.
                if (hex.contains("FFD8FF")) mime = "image/jpeg";
                else if (hex.contains("89504E47")) mime = "image/png";
                else if (hex.contains("47494638")) mime = "image/gif";
                else if (hex.contains("49492A00")) mime = "image/tiff";
                else if (hex.contains("424D")) mime = "image/bmp";
                else if (hex.contains("504B0304")) mime = "application/zip";
                else if (hex.contains("52617221")) mime = "application/x-rar-compressed";
                else mime = null;
            }
            // Check MIME by content.
            if (mime == null) {
                // Also runs when nothing decoded. It tests the raw sample, where %3C is the
                // url-encoded "<".
                if (sample.contains("<svg ") || sample.contains("<SVG ")
                        || sample.contains("%3Csvg") || sample.contains("%3CSVG")) {
                    mime = "image/svg+xml";
                }
            }
        }
        return mime;
    }

    public final void updateSizeLabel() {
        // A length of 0 or below hides the label instead of showing a size.
        long length = info.contentLength;
        if (length > 0) {
            sizeView.setText(getString(R.string.ga, BrowserUtils.formatFileSize(length)));
            sizeView.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes every field of info into a Bundle, using the keys that onCreate reads back. A null info
     * passes null on to setArguments.
     */
    public final void saveState() {
        Bundle bundle;
        if (info == null) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putString("url", info.url);
            bundle.putString("fileName", info.fileName);
            bundle.putString("contentDisposition", info.contentDisposition);
            bundle.putString("mimeType", info.mimeType);
            bundle.putString("userAgent", info.userAgent);
            bundle.putLong("contentLength", info.contentLength);
        }
        setArguments(bundle);
    }

    /**
     * Reached through RefreshConsumer once the size fetch returns; it persists info, then redraws
     * the name and size.
     */
    public void refreshView() {
        saveState();
        fileNameInput.setText(info.fileName);
        updateSizeLabel();
        // The copy-link button shows for lengths up to 64198568 bytes, including negative ones.
        boolean share = info.contentLength <= 64198568L;
        shareButton.setVisibility(share ? View.VISIBLE : View.GONE);
    }

    public void onDownloadClicked() {
        if (this.listener != null) {
            // Edits in the name field are read only here; the name is trimmed and replaces the
            // stored one.
            String value = fileNameInput.getText().toString().trim();
            this.info.fileName = value;
            // The text after the last dot is the extension, e.g. mp4 for clip.final.mp4.
            // MimeTypes.getMimeType also receives the current type as its second argument.
            int i = value.lastIndexOf('.');
            if (i >= 0) {
                String ext = value.substring(i + 1);
                this.info.mimeType = MimeTypes.getMimeType(ext, this.info.mimeType);
            }
            DownloadDialog.DownloadListener2 listener = this.listener;
            DownloadInfo info = this.info;
            // The listener must be a PresenterHolder. Any other implementation throws
            // ClassCastException here.
            BrowserFragment fragment = ((PresenterHolder) listener).presenter;
            if (info != null && info.fileName != null) {
                String url = info.url;
                if (url != null) {
                    // The host fragment's setting picks between the system DownloadManager and the
                    // in-app downloader.
                    if (fragment.systemDownloads.isEnabled()) {
                        // DownloadManager requests accept only network urls, so data: and other
                        // urls get a message dialog instead.
                        if (!URLUtil.isNetworkUrl(url)) {
                            Context context = fragment.requireContext();
                            AppUtils.showDialogOnUiThread(context, context.getString(R.string.ch), null, null);
                        } else {
                            Context context = fragment.requireContext();
                            String name = info.fileName;
                            String userAgent = info.userAgent;
                            String mime = info.mimeType;
                            // Hand the download over to the system DownloadManager.
                            long enqueued;
                            // An empty url or name skips the request and counts as a failure, as
                            // does any exception thrown below.
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                                try {
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    // The media scanner and downloads-UI calls apply only below
                                    // API level Q.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        request.allowScanningByMediaScanner();
                                    }
                                    request.setTitle(name);
                                    request.setDescription(url);
                                    if (mime != null) {
                                        request.setMimeType(mime);
                                    }
                                    // The request carries the WebView cookies stored for this url
                                    // and uses the url itself as Referer.
                                    request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                                    request.addRequestHeader("Referer", url);
                                    if (userAgent != null) {
                                        request.addRequestHeader("User-Agent", userAgent);
                                    }
                                    // The file is saved in the public Downloads directory under
                                    // the chosen name.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        request.setVisibleInDownloadsUi(true);
                                    }
                                    enqueued = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    enqueued = 0L;
                                }
                            } else {
                                enqueued = 0L;
                            }
                            if (enqueued > 0L) {
                                // Tracked, so that the download list shows the system's record.
                                String ids = fragment.settings.getSystemDownloadIds();
                                // Ids are kept as one comma-separated string; e.g. "12,15" plus id
                                // 20 becomes "12,15,20".
                                fragment.settings.setSystemDownloadIds(ids == null || ids.isEmpty() ? String.valueOf(enqueued) : ids + "," + enqueued);
                                AppUtils.showDialogById(fragment.messageAnchor, R.string.fa, R.string.r1,
                                        new ShowSystemDownloadsAction(fragment));
                            } else {
                                AppUtils.showToast(fragment.messageAnchor, R.string.f0);
                            }
                        }
                    } else {
                        // In-app path: the task is stored in downloadStore and then started by its
                        // id.
                        DownloadTask task = new DownloadTask();
                        task.name = info.fileName;
                        task.path = fragment.settings.getDownloadFolder();
                        task.url = url;
                        task.setFlagSet(true);
                        task.mimeType = info.mimeType;
                        task.setTotalSize(info.contentLength);
                        task.priority = 90;
                        // Network urls download in 8 chunks with the stored user agent; other urls
                        // use one chunk and no headers.
                        if (URLUtil.isNetworkUrl(task.url)) {
                            task.chunkCount = 8;
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", info.userAgent);
                            task.headers = headers;
                        } else {
                            task.chunkCount = 1;
                        }
                        int result = AppUtils.updateTaskUri(fragment.requireContext(), task, fragment.settings.getDownloadFolder());
                        // Result codes 2 and 3 show different error dialogs and store nothing; any
                        // other code goes on to store the task.
                        if (result == 2) {
                            Context context = fragment.requireContext();
                            AppUtils.showDialogOnUiThread(context, context.getString(R.string.f0), null, null);
                        } else if (result == 3) {
                            Context context = fragment.requireContext();
                            AppUtils.showDialogOnUiThread(context, context.getString(R.string.pd), null, null);
                        } else {
                            long id = fragment.downloadStore.insertTask(task);
                            // Only a positive row id starts the download and shows a message with
                            // an action that opens the task list.
                            if (id > 0L) {
                                AppUtils.resumeDownload(fragment.requireContext(), id);
                                AppUtils.showDialogById(fragment.messageAnchor, R.string.fa, R.string.r1,
                                        new ShowDownloadTasksAction(fragment));
                            }
                        }
                    }
                }
            }
        }
        // dismiss is reached on every path, whether or not a download was started.
        dismiss();
    }

    public void onCopyLinkClicked() {
        Context context = requireContext();
        // Copies the url with a label from R.string.pq, then closes the dialog.
        AppUtils.copyToClipboard(context, info.url, context.getString(R.string.pq));
        dismiss();
    }

    public void onCancelClicked() {
        dismiss();
    }

    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            String fileName = fileNameInput.getText().toString();
            int offset = fileName.lastIndexOf(".");
            // Selects only the base name when the text after the last dot is short. Example:
            // movie.mp4 has its dot at 5 and 9 - 5 = 4 < 7, so "movie" is selected; a name without
            // a dot is selected in full.
            if (offset == -1 || (fileName.length() - offset) >= 7) {
                fileNameInput.selectAll();
            } else fileNameInput.setSelection(0, offset);
        }
    }

}
