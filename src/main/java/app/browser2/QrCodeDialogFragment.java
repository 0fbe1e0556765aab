/*
 * Builds a dialog with a square QR image and a save button, encodes the URL from the arguments in
 * the background, and writes the bitmap as a PNG to downloads when asked. onCreateView builds the
 * views and stores the image view; onViewCreated then starts encoding, and the result lands in
 * qrBitmap and the image view on the main thread. Saving reads qrBitmap, so a tap before encoding
 * finishes does nothing. Both background jobs are bound through AutoDispose to a lifecycle: the
 * fragment's for encoding, the view's for saving.
 */
package app.browser2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.ui.ResponsiveDialogFragment;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.PermissionResultCallback;
import pridelin.blink.R;
import app.qr.QrCodeGenerator;
import l.c.e.layout.LayoutBuilder;
import l.c.e.layout.ViewBuilder;
import app.ui.util.UiUtils;

/**
 * Dialog that shows a QR code for the URL passed in the arguments
 * and can save it as a PNG to the downloads.
 */
public class QrCodeDialogFragment extends ResponsiveDialogFragment {

    /**
     * Null until encoding delivers a bitmap on the main thread; saveQrCode returns early while it
     * is null.
     */
    public Bitmap qrBitmap;
    /**
     * Assigned in onCreateView, which runs before onViewCreated starts encoding, so the encoded
     * bitmap has a view to appear in.
     */
    public ImageView qrImageView;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * fragment is created. The Runnable handed to PermissionResultCallback calls saveQrCode.
     */
    public final ActivityResultLauncher<String> permissionLauncher;

    public QrCodeDialogFragment() {
        permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new PermissionResultCallback(
                new Runnable() {
                    @Override
                    public final void run() {
                        saveQrCode();
                    }
                }, this
            )
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The width comes from computeDialogWidth and -2 is WRAP_CONTENT, so the height
            // follows the content; this is re-applied on every resume.
            getDialog().getWindow().setLayout(computeDialogWidth(), -2);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();

        final String url = (args == null) ? null : args.getString("url");

        // Without arguments or a non-empty url there is nothing to encode, so the dialog closes at
        // once.
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }

        Callable encodeTask = new Callable() {
            @Override
            public final Object call() {
                return QrCodeGenerator.encode(url);
            }
        };

        // Encoding runs on the IO scheduler and the bitmap is delivered on the main thread. A
        // callable that returns null makes the Maybe complete empty, so the image stays blank;
        // errors go to ErrorLogger.
        Maybe observable = Maybe.fromCallable(encodeTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Lifecycle lifecycle = getLifecycle();

        ((MaybeSubscribeProxy) observable.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle))))
            .subscribe(new Consumer() {
                @Override
                public final void accept(Object o) {
                    // The bitmap is kept for saving and shown at once.
                    Bitmap bitmap = qrBitmap = (Bitmap) o;
                    qrImageView.setImageBitmap(bitmap);
                }
            }, app.log.ErrorLogger.INSTANCE);
    }

    public final void saveQrCode() {
        // Nothing can be saved before the encoder has delivered a bitmap.
        if (qrBitmap == null) return;

        // Below Android 10, writing to shared storage needs the storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && 
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the permission and stops; the Runnable given to the launcher's callback in
            // the constructor calls saveQrCode again.
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
            return;
        }

        Callable<Boolean> saveTask = () -> {
            // The file name carries the local time in the yyyyMMdd-HHmmss pattern, so saved files
            // sort in time order.
            String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                .format(System.currentTimeMillis());

            String name = "qrcode-" + timestamp + ".png";

            Uri uri = BrowserUtils.createDownloadUri(
                requireContext(), 
                Environment.DIRECTORY_DOWNLOADS,
                name, 
                "image/png"
            );

            // Without a URI or an output stream nothing is written and the task yields false.
            if (uri != null) {
                OutputStream outputStream = BrowserUtils.openUriOutputStream(requireContext(), uri);
                if (outputStream != null) {
                    try {
                        boolean success = false;
                        try {
                            // PNG is lossless, so the quality of 100 has no effect. A false return
                            // or a thrown Exception both leave success false.
                            if (qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                // Only URIs that BrowserUtils.isFileUri accepts get the media
                                // scanner broadcast; other URIs are just written.
                                if (BrowserUtils.isFileUri(uri)) {
                                    // Notify media scanner
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(uri);
                                    requireContext().sendBroadcast(scanIntent);
                                }
                                success = true;
                            }
                        } catch (Exception e) {
                            Timber.w(e);
                        }
                        // The stream is closed on both the success path and the caught-exception
                        // path before the result is returned.
                        AppUtils.closeQuietly(outputStream);
                        return success;
                    } catch (Throwable th) {
                        // Throwables that the inner catch does not take still close the stream,
                        // then propagate to the Single, whose error handler is ErrorLogger.
                        AppUtils.closeQuietly(outputStream);
                        throw th;
                    }
                }
            }
            return false;
        };

        ((SingleSubscribeProxy) Single.fromCallable(saveTask)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner()))))
            .subscribe(new Consumer() {
                @Override
                public final void accept(Object o) {
                    Boolean success = (Boolean) o;
                    // Scoped to the view lifecycle, so a result is dropped once the view is
                    // destroyed. Success shows a confirmation and closes the dialog; failure shows
                    // a message and keeps the dialog open for another try.
                    if (success) {
                        Context context = requireContext();
                        AppUtils.showDialogOnUiThread(context, context.getString(R.string.l8), null, null);
                        dismiss();
                    } else {
                        Context context = requireContext();
                        AppUtils.showDialogOnUiThread(context, context.getString(R.string.pw), null, null);
                    }
                }
            }, app.log.ErrorLogger.INSTANCE);
    }

    /** Called by the save button's click listener. */
    public void onSaveClicked() {
        saveQrCode();
    }

    /**
     * Takes 72% of UiUtils.getScreenMinSize, capped at 420 dp in pixels, and truncates to int. For
     * example, a minimum size of 1000 gives 720 unless the cap is lower.
     */
    public final int computeDialogWidth() {
        float minSize = UiUtils.getScreenMinSize(requireContext());
        float maxWidth = UiUtils.dpToPx(requireContext(), 420.0F);
        return (int) Math.min(minSize * 0.72f, maxWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // QR code image view
        ViewBuilder imageBuilder = new ViewBuilder<>(new ImageView(requireContext()));
        // The image spans the dialog width.
        imageBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The image height equals the dialog width, so the QR code shows as a square.
        int squareSize = (int) (computeDialogWidth() * 1.0f);
        imageBuilder.setHeight(squareSize, 0);
        imageBuilder.setMargins(2, 4, 2, 0, 1);
        qrImageView = (ImageView) imageBuilder.build();

        ViewBuilder rootBuilder = new ViewBuilder<>(new LinearLayout(requireContext()));
        rootBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        rootBuilder.layout.listener = app.pageinfo.OrientationSetter.INSTANCE;
        LinearLayout root = (LinearLayout) rootBuilder.build();
        root.addView(qrImageView);

        // Save button
        ViewBuilder buttonBuilder = new ViewBuilder<>(new TextView(requireContext()));
        // The button is as wide as the dialog.
        buttonBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        buttonBuilder.setPadding(0, 14, 0, 14, 1);
        Context context = requireContext();
        Drawable background = ContextCompat.getDrawable(context, R.drawable.s);
        buttonBuilder.setBackground(background);
        // Text, color, gravity, typeface, size and the click handler are applied once the builder
        // has built the TextView. A click goes through SaveQrClickListener to onSaveClicked and so
        // to saveQrCode.
        LayoutBuilder.Listener onBuilt = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                TextView view = (TextView) o;
                view.setText(R.string.aj);
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.v));
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT_BOLD);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    requireContext().getResources().getDimensionPixelSize(R.dimen.a5));
                view.setOnClickListener(new SaveQrClickListener(QrCodeDialogFragment.this));
            }
        };
        buttonBuilder.layout.listener = onBuilt;
        root.addView((TextView) buttonBuilder.build());

        return root;
    }
}
