/*
 * Lets the user create a home-screen shortcut that opens a URL in MainFrameActivity. onViewCreated
 * fills the title and URL from the arguments and draws a default icon. Tapping the icon opens an
 * image picker; IconLoader copies and decodes the picked image off the main thread, and
 * ShortcutResultCallback updates the preview. Approving builds a ShortcutInfoCompat from the
 * current inputs, then either updates an already pinned shortcut with the same id or requests a
 * new pin. It then shows a message and dismisses.
 */
package app.folder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import timber.log.Timber;

import app.ui.ResponsiveDialogFragment;
import app.util.AppUtils;
import app.util2.LocaleIconUtils;

import app.url.UrlUtils;
import app.ui.click.DebouncedClickListener;
import app.intent.contract.PickImageContract;
import app.ui.util.UiUtils;

import java.util.Collections;

import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

public class ShortcutDialogFragment extends ResponsiveDialogFragment {

    /**
     * Icon taps go through the debounced listener. The catch keeps the dialog open and logs the
     * failure when no activity can handle the pick request.
     */
    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            try {
                pickImageLauncher.launch(null, null);
            } catch (ActivityNotFoundException ignore) {
                Timber.e(ignore);
            }
        }
    }

    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created; launching it later from a click is allowed.
     */
    public final ActivityResultLauncher<Void> pickImageLauncher;

    public EditText titleInput;
    public EditText urlInput;
    public ImageView iconView;

    public Bitmap defaultBitmap;
    /**
     * Written by IconLoader on an io thread, and stays null until a picked image is copied,
     * resized and decoded. createShortcut prefers it over defaultBitmap.
     */
    public Bitmap customIcon;

    public ShortcutDialogFragment() {
        this.pickImageLauncher =
                registerForActivityResult(new PickImageContract(), result -> {
                    Uri uri = (Uri) result;
                    // No Uri means no image came back, so nothing is loaded and the current
                    // preview stays.
                    if (null != uri) {
                        // IconLoader runs on an io thread, and its Boolean result reaches
                        // ShortcutResultCallback on the main thread. Disposal is tied to the
                        // fragment lifecycle, and errors go to ErrorLogger.
                        Single observable = Single.just(uri)
                                .map(new IconLoader(this))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                        ((SingleSubscribeProxy) observable.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))))
                                .subscribe(new ShortcutResultCallback(this), ErrorLogger.INSTANCE);
                    }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.l, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleInput = view.findViewById(R.id.b1);
        urlInput
                = view.findViewById(R.id.b3);

        iconView = view.findViewById(R.id.c9);

        TextView approveButton = view.findViewById(R.id.eu);
        TextView cancelButton = view.findViewById(R.id.eo);

        // Missing arguments give an empty title and URL, and the user fills them in.
        String title = getArguments() == null ? "" : getArguments().getString("title", "");
        String url = getArguments() == null ? "" : getArguments().getString("url", "");

        titleInput.setText(title);
        urlInput
                .setText(url);

        // A fixed placeholder URL stands in when none was given, so an icon can still be generated
        // from the title.
        this.defaultBitmap = LocaleIconUtils.createIconBitmap(requireContext(), TextUtils.isEmpty(url) ? "http://site.example/" : url, title);

        this.iconView.setImageBitmap(defaultBitmap);
        this.iconView.setOnClickListener(new ClickListener());

        approveButton.setOnClickListener((v) -> this.createShortcut());
        cancelButton.setOnClickListener((v) -> this.dismissDialog());
    }

    public void dismissDialog() {
        dismiss();
    }

    public void createShortcut() {
        String url = urlInput.getText().toString().trim();

        // An empty URL shakes the field and keeps the dialog open so the user can correct it.
        if (url.isEmpty()) {
            UiUtils.shakeView(this.urlInput);
            return;
        }

        String title = titleInput.getText().toString();
        Bitmap icon = customIcon;
        if (icon == null) {
            icon = defaultBitmap;
        }

        // The URL was already checked, so only an empty title reaches this branch; it closes the
        // dialog without creating anything.
        if (title == null || title.isEmpty() || url.isEmpty()) {
            dismiss();
            return;
        }

        // The shortcut opens the URL as a VIEW intent. NEW_TASK allows launching from outside an
        // activity, and CLEAR_TOP clears activities above an existing MainFrameActivity.
        Intent intent = new Intent(requireContext(), MainFrameActivity.class);
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String shortName = UrlUtils.getHost(url);

        Context context = requireContext();

        // The same URL always gives the same id, which is how an existing pinned shortcut is found
        // and updated. For example, host "m.example.org" gives "sc_m_example_org_" followed by the
        // URL's hashCode, which may be negative.
        String id = "sc_" + shortName.replace('.', '_') + "_" + url.hashCode();

        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, id);
        IconCompat shortcutIcon;
        // Reached only if defaultBitmap is also null; the app's launcher icon is used then.
        if (icon == null) {
            Context iconContext = requireContext();
            shortcutIcon = IconCompat.createWithResource(iconContext.getResources(), iconContext.getPackageName(), R.mipmap.ic_launcher);
        } else {
            shortcutIcon = IconCompat.createWithAdaptiveBitmap(icon);
        }

        builder.setIcon(shortcutIcon);
        builder.setShortLabel(title);
        builder.setIntents(new Intent[]{intent});
        // build() checks that the label and intent are set, so a shortcut is never pinned or
        // updated without them.
        ShortcutInfoCompat info = builder.build();

        // Checks whether a shortcut with this id is already pinned
        Context pinCheckContext = requireContext();
        String shortcutId = info.getId();
        boolean pinned = false;
        // Pinned shortcuts can only be queried from API 25 (N_MR1); on older versions pinned stays
        // false and a pin request is made.
        if (shortcutId != null && !shortcutId.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = ContextCompat.getSystemService(pinCheckContext, ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo pinnedShortcut : manager.getPinnedShortcuts()) {
                    if (shortcutId.equals(pinnedShortcut.getId())) {
                        pinned = true;
                        break;
                    }
                }
            }
        }

        Context messageContext;
        String message;
        if (pinned) {
            // Already pinned: update the existing shortcut instead of pinning it again
            final Context updateContext = requireContext();
            ShortcutManagerCompat.updateShortcuts(updateContext, Collections.singletonList(info));
            messageContext = requireContext();
            // Both messages are formatted with the URL's host, not the title.
            message = getString(R.string.qk, shortName);
        } else {
            final Context pushContext = requireContext();
            // From API 26 the launcher handles the pin request and may ask the user to confirm;
            // launchers before Android O install shortcuts through a broadcast. The request result
            // is not checked, so the message is shown either way.
            ShortcutManagerCompat.requestPinShortcut(pushContext, info, null);
            messageContext = requireContext();
            message = getString(R.string.d6, shortName);
        }

        // The message is shown on the UI thread, then the dialog closes.
        AppUtils.showDialogOnUiThread(messageContext, message, null, null);
        dismiss();
    }
}
