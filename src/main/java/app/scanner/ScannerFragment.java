package app.scanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import autodispose2.AutoDispose;
import autodispose2.MaybeSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;

import app.intent.contract.PickImageContract;
import app.ui.snackbar.Snackbar;
import app.ui.util.AppSettingsAction;
import app.ui.util.NaviBarBinder;
import app.ui.util.UiUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import timber.log.Timber;

/**
 * Runs a QR scanner screen with a continuously decoding camera view, a torch toggle and a gallery
 * picker whose image is decoded off the main thread. Both paths store the text in lastResult and
 * call returnResult, which posts it as a fragment result under "qrcode" and then navigates back.
 * The camera is resumed in onViewCreated only when camera permission is already granted; otherwise
 * the permission callback resumes it. onPause and onResume pause and resume the camera, and
 * updateFramingRect sizes the scan frame and places the two buttons beside it.
 */
public class ScannerFragment extends Fragment {

    public static final int DEFAULT_FLAGS = 0;

    public DecoratedBarcodeView barcodeView;
    public ImageView torchButton;
    public ImageView galleryButton;

    /**
     * Holds the last text returned. The camera callback compares new scans against it to skip
     * repeats, and gallery results overwrite it.
     */
    public String lastResult;

    /**
     * Tracked only here: toggleTorch flips it, it starts false, and it is never read back from the
     * camera.
     */
    public boolean torchOn = false;

    /*
     * Fraction of the smaller screen dimension that establishes the scanner frame's
     * width and height.
     */
    public double lastFraming = 0;

    /**
     * Listener implementation for handling images picked from the gallery.
     */
    public final ActivityResultLauncher<Void> galleryLauncher =
            registerForActivityResult(new PickImageContract(), new ActivityResultCallback() {
                @Override
                public final void onActivityResult(Object result) {

                    // A null URI starts no work.
                    Uri uri = (Uri) result;

                    if (uri != null) {

                        BitmapLoader loader = new BitmapLoader(ScannerFragment.this, uri);

                        // When the loader returns null, the Maybe completes empty, so neither
                        // QrDecoder nor ScanResultConsumer runs and the user sees nothing.
                        Maybe<Bitmap> bitmapSource = Maybe.fromCallable(loader);
                        // Loading and decoding run on the io scheduler; the result is delivered on
                        // the main thread, where ScanResultConsumer may show a dialog or navigate.
                        Maybe<String> bitmapFlowable = bitmapSource.map(QrDecoder.INSTANCE)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        // AutoDispose ends the subscription at the lifecycle event that matches
                        // the one active when it subscribed, so a late result is dropped instead
                        // of touching a finished fragment.
                        AndroidLifecycleScopeProvider scope = AndroidLifecycleScopeProvider.from(getLifecycle());
                        ((MaybeSubscribeProxy) bitmapFlowable.to(AutoDispose.autoDisposable(scope)))
                                    .subscribe(new ScanResultConsumer(ScannerFragment.this), ErrorLogger.INSTANCE);

                    }

                }
            });

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created.
     */
    public final ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback() {
                @Override
                public final void onActivityResult(Object o) {
                    boolean isGranted = (Boolean) o;
                    if (!isGranted) {
                        // Permission denied: offer a shortcut to the app settings.
                        Context context = requireContext();
                        // The context is cast to Activity for the snackbar, whose action is an
                        // AppSettingsAction built from the same context.
                        new Snackbar((Activity) context, R.string.cl, android.R.string.ok,
                                new AppSettingsAction(context))
                                .show();
                    } else {
                        // Start the camera.
                        DecoratedBarcodeView barcodeView = ScannerFragment.this.barcodeView;
                        // Null-checked because barcodeView is only assigned in onViewCreated.
                        if (barcodeView != null) {
                            barcodeView.resume();
                        }
                    }
                }
            });

    /**
     * A single listener instance, passed to decodeContinuous in onViewCreated.
     */
    public final BarcodeCallback resultCallback = new ResultListener();

    /**
     * Implementation of result callback.
     */
    public class ResultListener implements BarcodeCallback {

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }

        @Override
        public void barcodeResult(BarcodeResult result) {

            // In continuous mode the same code is reported again and again while it stays in view.
            // Matching lastResult drops these repeats, so a code returns once, while a different
            // code returns again.
            if (result.getText() != null
                && !result.getText().equals(lastResult)) {

                lastResult = result.getText();

                // The text is shown as status before returnResult leaves the screen.
                barcodeView.setStatusText(lastResult);

                returnResult();
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onViewCreated runs before these lifecycle callbacks, so barcodeView is already assigned
        // here.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Because of the lastFraming check, this does nothing unless the screen switched between
        // portrait and landscape.
        updateFramingRect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {

        return UiUtils.wrapInScrollContainer(this,
                inflater.inflate(R.layout.y, container, false), true);

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {

        TopNaviBarLayout layout = root.findViewById(R.id.e1);
        if (layout != null) {
            NaviBarBinder.setupNaviBar(layout, layout.getContext().getString(R.string.l_));
        }
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setContentColor(Color.WHITE);

        barcodeView = root.findViewById(R.id.ad);

        // Limits the camera decoders to QR codes, matching the QR-only hint used for gallery
        // images.
        DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE));
        barcodeView.getBarcodeView().setDecoderFactory(decoderFactory);

        // Decode continuously and report every result to the result callback.
        // Continuous mode keeps decoding after a hit. ResultListener filters out repeats.
        barcodeView.decodeContinuous(resultCallback);

        torchButton = root.findViewById(R.id.ai);
        torchButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                toggleTorch();
            }
        });

        galleryButton = root.findViewById(R.id.ah);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                launchGallery();
            }
        });
        Drawable galleryIcon = galleryButton.getDrawable();
        if (galleryIcon != null) {
            // mutate() gives this view its own drawable state, so the white filter does not tint
            // other users of the same drawable resource.
            Drawable tintedIcon = galleryIcon.mutate();
            tintedIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            galleryButton.setImageDrawable(tintedIcon);
        }

        // Adjust framing rectangle for orientation.
        updateFramingRect();

        // The root must have focus to receive the key events that the listener below forwards.
        root.requestFocus();

        // Forward key presses to the scanner view.
        View.OnKeyListener volumeListener = new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                return handleKeyEvent(keyCode, event);
            }
        };
        root.setOnKeyListener(volumeListener);

        // Without permission the camera stays paused until the permission callback resumes it.
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            barcodeView.resume();
        } else {
            barcodeView.pause();
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }

    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events are forwarded; key-up and other actions return false so they
            // pass on to other handlers.
            return barcodeView.onKeyDown(keyCode, event);
        }

        return false;
    }

    public void launchGallery() {
        try {
            // The contract takes Void, so null is passed. If no app can handle the pick intent,
            // the exception is logged and nothing happens.
            galleryLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Timber.w(e);
        }
    }

    public void toggleTorch() {
        // The flag is flipped first, then the camera, the selected state and the tint all follow
        // the new value.
        torchOn = !torchOn;

        if (torchOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }

        torchButton.setSelected(torchOn);
        // The tint color is chosen by the new torch state and applied to the torch button.
        int tintId = ContextCompat.getColor(requireContext(),
                torchOn ? R.color.v : R.color.c17170443);
        UiUtils.tintImages(tintId, torchButton);
    }

    /**
     * Worked example: a 1080x2340 portrait screen gives framing 0.75 and 0.75 x 1080 = 810 px. The
     * 320dp cap is 880 px at density 2.75, so the frame is 810x810. With 60dp buttons (165 px),
     * padding is 405 - 82 = 323 px; it becomes the torch button's right margin and the gallery
     * button's left margin, with a bottom margin of 32dp in portrait.
     */
    public final void updateFramingRect() {
        Context context = requireContext();

        int width;
        int height;

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;

        final boolean isPortrait = height > width;

        final double framing = isPortrait ? 0.75 : 0.6;

        // lastFraming starts at 0, so the first call always goes on; later calls return early
        // unless portrait and landscape have swapped.
        if (lastFraming == framing) {
            return;
        }

        lastFraming = framing;

        // Uses the smaller display dimension, so the square frame fits in either orientation.
        int dPortrait = (int) (framing * Math.min(
                context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels));

        int frameSize = Math.min(dPortrait,
                UiUtils.dpToPx(requireContext(), 320));

        barcodeView.getBarcodeView().setFramingRectSize(new Size(frameSize, frameSize));

        int buttonSize = UiUtils.dpToPx(requireContext(), 60);
        int marginBottom = UiUtils.dpToPx(requireContext(), isPortrait ? 32 : 8);
        // Integer division: half the frame minus half a button, in pixels.
        int padding = frameSize / 2 - buttonSize / 2;
        ((ViewGroup.MarginLayoutParams) torchButton.getLayoutParams())
                .setMargins(0, 0, padding, marginBottom);
        ((ViewGroup.MarginLayoutParams) galleryButton.getLayoutParams())
                .setMargins(padding, 0, 0, marginBottom);
    }

    public final void returnResult() {
        // Null or empty text does nothing, so no empty result is ever posted.
        if (lastResult != null && !lastResult.isEmpty()) {

            // FLAG_IGNORE_GLOBAL_SETTING makes the tap vibrate even when the system-wide haptic
            // setting is off.
            barcodeView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            Bundle result = new Bundle();
            result.putString("qrcode", lastResult);
            // The request key and the bundle key are both "qrcode"; a parent listener must use the
            // same key.
            getParentFragmentManager().setFragmentResult("qrcode", result);

            // The result is set before navigating back, so it is already waiting when this
            // fragment leaves the screen.
            requireActivity().onBackPressed();
        }
    }

}
