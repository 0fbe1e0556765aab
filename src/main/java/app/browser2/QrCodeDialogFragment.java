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

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.ui.ResponsiveDialogFragment;
import app.util2.BrowserUtils;
import app.util2.PermissionResultCallback;
import pridelin.blink.R;
import lib.core.qr.QrCodeEncoder;
import l.c.e.layout.LayoutBuilder;
import l.c.e.layout.ViewBuilder;
import app.ui.util.UiUtils;

/**
 * Dialog that shows a QR code for the URL passed in the arguments
 * and can save it as a PNG to the downloads.
 */
public class QrCodeDialogFragment extends ResponsiveDialogFragment {

    public Bitmap qrBitmap;
    public ImageView qrImageView;
    public final c.a.j.c_2<String> permissionLauncher;

    /**
     * The launcher is built in the constructor so it exists before the fragment is created. Its
     * callback runs saveQrCode again, which checks the permission once more.
     */
    public QrCodeDialogFragment() {
        permissionLauncher = M0(
            new c.a.j.h.c_2(),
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
    public void F0() {
        // The window is sized only when a dialog and its window exist; -2 keeps the height
        // wrapping its content.
        super.F0();
        Dialog dialog = this.q0;
        if (dialog != null && dialog.getWindow() != null) {
            this.q0.getWindow().setLayout(computeDialogWidth(), -2);
        }
    }

    @Override
    public void J0(View view, Bundle savedInstanceState) {
        Bundle args = this.o_4;

        // With no url argument, or an empty one, nothing is encoded and the method returns early.
        final String url = (args == null) ? null : args.getString("url");

        if (url == null || url.isEmpty()) {
            Y0(false, false, false);
            return;
        }

        Callable encodeTask = new Callable() {
            @Override
            public final Object call() {
                return QrCodeEncoder.encode(url);
            }
        };

        f.a.a.b.e_2 observable = new f.a.a.f.d.b.f_2<>(encodeTask).f(f.a.a.j.a.b).b(f.a.a.a.c.b_2.a());
        int scopeFlags = d.v.a.b_2.c_4;
        c.j.h_2 lifecycle = b();
        d.v.a.a correspondingEvents = d.v.a.a.a_4;

        ((d.p_2) observable.g(c.m.a.a(new d.v.a.b_2(lifecycle, correspondingEvents))))
            .d(new f.a.a.e.c_2() {
                @Override
                public final void a(Object o) {
                    // The bitmap is kept for saveQrCode; until this runs, saving does nothing.
                    Bitmap bitmap = qrBitmap = (Bitmap) o;
                    qrImageView.setImageBitmap(bitmap);
                }
            }, RxErrors.instance);
    }

    /**
     * Writes the QR bitmap as a PNG named like qrcode-yyyyMMdd-HHmmss.png into Downloads, then
     * reports success or failure with a string resource.
     */
    public final void saveQrCode() {
        // Nothing to save before the encode result has arrived.
        if (qrBitmap == null) return;

        // Below Android 10, writing to shared storage needs the storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && 
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            c.e.c.a.a(O0(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only Android 6 to 9 ask at runtime; earlier versions grant the permission at
            // install. Stop here, because the launcher's callback calls this method again.
            permissionLauncher.a(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
            return;
        }

        Callable<Boolean> saveTask = () -> {
            // Formatted with the default locale, so the digits follow that locale.
            String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault())
                .format(System.currentTimeMillis());

            String name = e.a.d.a.a.g("qrcode-", timestamp, ".png");

            Uri uri = BrowserUtils.createDownloadUri(
                O0(), 
                Environment.DIRECTORY_DOWNLOADS,
                name, 
                "image/png"
            );

            // Without a URI or an output stream nothing is written and the task yields null.
            if (uri != null) {
                OutputStream outputStream = BrowserUtils.openUriOutputStream(O0(), uri);
                if (outputStream != null) {
                    try {
                        boolean success = false;
                        try {
                            // Quality 100 has no effect for PNG, which is lossless.
                            if (qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                // Only a file URI is announced to the media scanner so the new
                                // file gets indexed.
                                if (BrowserUtils.isFileUri(uri)) {
                                    // Notify media scanner
                                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(uri);
                                    O0().sendBroadcast(scanIntent);
                                }
                                success = true;
                            }
                        } catch (Exception e) {
                            // A failed write is logged and reported as false rather than thrown.
                            q.a.a.d.i(e);
                        }
                        f.a.a.i.a.h(outputStream);
                        return success;
                    } catch (Throwable th) {
                        f.a.a.i.a.h(outputStream);
                        throw th;
                    }
                }
            }
            return null;
        };

        ((d.t) new f.a.a.f.d.d.a<>(saveTask)
            .h(f.a.a.j.a.b)
            .e(f.a.a.a.c.b_2.a())
            .i(c.m.a.a(d.v.a.b_2.e(b0()))))
            .d(new f.a.a.e.c_2() {
                @Override
                public final void a(Object o) {
                    Boolean success = (Boolean) o;
                    if (success) {
                        Context context = O0();
                        e.a.d.a.a.A(context, R.string.l8, context, null, null);
                        Y0(false, false, false);
                    } else {
                        Context context = O0();
                        e.a.d.a.a.A(context, R.string.pw, context, null, null);
                    }
                }
            }, RxErrors.instance);
    }

    /** Called by the save button's click listener. */
    public void onSaveClicked() {
        saveQrCode();
    }

    /**
     * 72% of the screen's shorter side, capped at 420dp. E.g. 1080px at density 3 gives min(777.6,
     * 1260), so 777px.
     */
    public final int computeDialogWidth() {
        float minSize = UiUtils.getScreenMinSize(O0());
        float maxWidth = UiUtils.dpToPx(O0(), 420.0F);
        return (int) Math.min(minSize * 0.72f, maxWidth);
    }

    /**
     * Builds the content in code: the QR image above a full-width save button. qrImageView is
     * assigned here, and the encode callback later sets its bitmap.
     */
    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // QR code image view
        ViewBuilder imageBuilder = new ViewBuilder<>(new ImageView(O0()));
        // -1 is match_parent, so the image spans the dialog width.
        imageBuilder.setWidth(-1);
        // The height equals the dialog width so the QR code is drawn square.
        int squareSize = (int) (computeDialogWidth() * 1.0f);
        imageBuilder.setHeight(squareSize, 0);
        imageBuilder.setMargins(2, 4, 2, 0, 1);
        qrImageView = (ImageView) imageBuilder.build();

        ViewBuilder rootBuilder = new ViewBuilder<>(new LinearLayout(O0()));
        rootBuilder.setWidth(-1);
        rootBuilder.layout.listener = RootLayoutSetup.INSTANCE;
        LinearLayout root = (LinearLayout) rootBuilder.build();
        root.addView(qrImageView);

        // Save button
        ViewBuilder buttonBuilder = new ViewBuilder<>(new TextView(O0()));
        // -1 makes the button as wide as the dialog.
        buttonBuilder.setWidth(-1);
        buttonBuilder.setPadding(0, 14, 0, 14, 1);
        Context context = O0();
        Object lock = c.e.c.a.a_4;
        Drawable background = c.e.c.a.c_2.b(context, R.drawable.s);
        buttonBuilder.setBackground(background);
        // Text, color, size and the click listener are applied once the builder has created the
        // TextView.
        LayoutBuilder.Listener onBuilt = new LayoutBuilder.Listener() {
            @Override
            public final void onBuilt(Object o) {
                TextView view = (TextView) o;
                view.setText(R.string.aj);
                view.setTextColor(c.e.c.a.b(O0(), R.color.v));
                view.setGravity(Gravity.CENTER);
                view.setTypeface(Typeface.DEFAULT_BOLD);
                // getDimensionPixelSize already returns pixels, so the unit must be
                // COMPLEX_UNIT_PX to avoid scaling the size twice.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                    O0().getResources().getDimensionPixelSize(R.dimen.a5));
                view.setOnClickListener(new SaveQrClickListener(QrCodeDialogFragment.this));
            }
        };
        buttonBuilder.layout.listener = onBuilt;
        root.addView((TextView) buttonBuilder.build());

        return root;
    }
}
