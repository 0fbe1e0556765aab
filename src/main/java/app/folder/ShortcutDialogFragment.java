package app.folder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;

import app.ui.ResponsiveDialogFragment;
import app.util2.LocaleIconUtils;

import app.url.UrlUtils;
import app.ui.click.DebouncedClickListener;
import app.intent.contract.PickImageContract;
import app.ui.util.UiUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;

/**
 * Dialog that edits the title, URL and icon of a home screen shortcut that opens the URL in
 * MainFrameActivity.
 */
public class ShortcutDialogFragment extends ResponsiveDialogFragment {

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            try {
                // If no app can handle the pick request, ActivityNotFoundException is caught and
                // logged so a tap on the icon cannot crash the dialog.
                pickImageLauncher.a(null, null);
            } catch (ActivityNotFoundException ignore) {
                q.a.a.d.d(ignore);
            }
        }
    }

    public final c.a.j.c_2<Void> pickImageLauncher;

    public EditText titleInput;
    public EditText urlInput;
    public ImageView iconView;

    public Bitmap defaultBitmap;
    public Bitmap customIcon;

    public ShortcutDialogFragment() {
        // Registered in the constructor because result launchers must be registered before the
        // fragment reaches STARTED; registering later throws.
        this.pickImageLauncher =
                registerForActivityResult(new PickImageContract(), result -> {
                    Uri uri = (Uri) result;
                    // A null uri means nothing was picked and the icon stays unchanged. Otherwise
                    // IconLoader loads the image, ShortcutResultCallback shows it, errors go to
                    // ErrorLogger, and the chain is scoped to the fragment's lifecycle.
                    if (null != uri) {
                        f.a.a.b.p_2 observable = new f.a.a.f.d.d.b_2<>(uri)
                                .c(new IconLoader(this))
                                .h(f.a.a.j.a.b)
                                .e(f.a.a.a.c.b_2.a());
                        ((d.t) observable.i(c.m.a.a(new d.v.a.b_2(getLifecycle(), d.v.a.a.a_4))))
                                .d(new ShortcutResultCallback(this), ErrorLogger.INSTANCE);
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

        // Missing arguments or missing keys both fall back to empty strings.
        String title = getArguments() == null ? "" : getArguments().getString("title", "");
        String url = getArguments() == null ? "" : getArguments().getString("url", "");

        titleInput.setText(title);
        urlInput
                .setText(url);

        // The generated default icon always gets a URL: an empty one is replaced by a fixed
        // example URL.
        this.defaultBitmap = LocaleIconUtils.createIconBitmap(requireContext(), TextUtils.isEmpty(url) ? "http://site.example/" : url, title);

        this.iconView.setImageBitmap(defaultBitmap);
        this.iconView.setOnClickListener(new ClickListener());

        approveButton.setOnClickListener((v) -> this.createShortcut());
        cancelButton.setOnClickListener((v) -> this.dismissDialog());
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * An empty URL shakes the field and keeps the dialog open. An empty title closes the dialog
     * without creating anything. Otherwise the shortcut is updated if already pinned, or a pin is
     * requested.
     */
    public void createShortcut() {
        String url = urlInput.getText().toString().trim();

        if (url.isEmpty()) {
            UiUtils.shakeView(this.urlInput);
            return;
        }

        String title = titleInput.getText().toString();
        // A picked icon takes precedence over the generated default.
        Bitmap icon = customIcon;
        if (icon == null) {
            icon = defaultBitmap;
        }

        // An empty title dismisses silently, with no message to the user.
        if (title == null || title.isEmpty() || url.isEmpty()) {
            dismiss();
            return;
        }

        Intent intent = new Intent(requireContext(), MainFrameActivity.class);
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the launcher starts the intent outside any task. CLEAR_TOP
        // brings an existing MainFrameActivity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String shortName = UrlUtils.getHost(url);

        Context context = requireContext();

        String id = "sc_" + shortName.replace('.', '_') + "_" + url.hashCode();

        c.e.c.d.b_2 info = new c.e.c.d.b_2();
        info.a_4 = context;
        info.b = id;
        IconCompat shortcutIcon;
        if (icon == null) {
            Context iconContext = requireContext();
            shortcutIcon = IconCompat.createWithResource(iconContext.getResources(), iconContext.getPackageName(), R.mipmap.ic_launcher);
        } else {
            shortcutIcon = IconCompat.createWithAdaptiveBitmap(icon);
        }

        info.e = shortcutIcon;
        info.d = title;
        info.c = new Intent[]{intent};
        // These checks run after the label and intent are stored, so a shortcut is never pinned or
        // updated without them.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }
        Intent[] shortcutIntents = info.c;
        if (shortcutIntents == null || shortcutIntents.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }

        // Checks whether a shortcut with this id is already pinned
        Context pinCheckContext = requireContext();
        String shortcutId = info.b;
        boolean pinned = false;
        // ShortcutManager exists only from API 25. Below that, pinned stays false and the
        // broadcast path is taken.
        if (shortcutId != null && !shortcutId.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = c.e.c.a.d(pinCheckContext, ShortcutManager.class);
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
        // Updating keeps the launcher's existing icon position and shows the R.string.qk message.
        // The new-pin path shows R.string.d6 instead.
        if (pinned) {
            // Already pinned: update the existing shortcut instead of pinning it again
            final Context updateContext = requireContext();
            List<c.e.c.d.b_2> shortcuts = Collections.singletonList(info);
            // singletonList cannot be modified, so it is copied before the loop below removes
            // entries from it.
            if (Build.VERSION.SDK_INT <= 31) {
                shortcuts = new ArrayList<>(shortcuts);
            }
            if (Build.VERSION.SDK_INT <= 29) {
                // Uri based icons are turned into bitmap icons; shortcuts whose icon can't be loaded are dropped
                for (c.e.c.d.b_2 shortcut : new ArrayList<>(shortcuts)) {
                    IconCompat shortcutIconCompat = shortcut.e;
                    boolean iconUsable;
                    if (shortcutIconCompat != null) {
                        int type = shortcutIconCompat.mType;
                        if (type == IconCompat.TYPE_URI_ADAPTIVE_BITMAP || type == IconCompat.TYPE_URI) {
                            InputStream stream = shortcutIconCompat.getUriInputStream(updateContext);
                            if (stream == null) {
                                iconUsable = false;
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                if (bitmap == null) {
                                    iconUsable = false;
                                } else {
                                    if (type == IconCompat.TYPE_URI_ADAPTIVE_BITMAP) {
                                        shortcut.e = IconCompat.createWithAdaptiveBitmap(bitmap);
                                    } else {
                                        shortcut.e = IconCompat.createWithBitmap(bitmap);
                                    }
                                    iconUsable = true;
                                }
                            }
                        } else {
                            iconUsable = true;
                        }
                    } else {
                        iconUsable = false;
                    }
                    if (!iconUsable) {
                        shortcuts.remove(shortcut);
                    }
                }
            }
            boolean updated = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
                for (c.e.c.d.b_2 shortcut : shortcuts) {
                    shortcutInfos.add(shortcut.a());
                }
                // updateShortcuts returns false when the call is rate-limited. In that case the
                // saver and the listeners are not notified.
                if (!updateContext.getSystemService(ShortcutManager.class).updateShortcuts(shortcutInfos)) {
                    updated = false;
                }
            }
            if (updated) {
                // Created once and kept in a static field. The share-target saver is looked up by
                // reflection and replaced by a fallback when the class is absent or fails to load.
                if (c.e.c.d.d_2.a_4 == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            c.e.c.d.d_2.a_4 = (c.e.c.d.c_2) Class.forName("androidx.sharetarget.ShortcutInfoCompatSaverImpl",
                                    false, c.e.c.d.d_2.class.getClassLoader())
                                    .getMethod("getInstance", Context.class).invoke(null, updateContext);
                        } catch (Exception ignored) {
                        }
                    }
                    if (c.e.c.d.d_2.a_4 == null) {
                        c.e.c.d.d_2.a_4 = new c.e.c.d.c_2.a();
                    }
                }
                c.e.c.d.d_2.a_4.a(shortcuts);
                // Listeners are discovered once, from activities in this package that answer the
                // listener action and name an implementation class in their metadata. Entries
                // without metadata, or whose class fails to load, are skipped.
                if (c.e.c.d.d_2.b == null) {
                    ArrayList<c.e.c.d.a> listeners = new ArrayList<>();
                    PackageManager packageManager = updateContext.getPackageManager();
                    Intent listenerIntent = new Intent("androidx.core.content.pm.SHORTCUT_LISTENER");
                    listenerIntent.setPackage(updateContext.getPackageName());
                    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(listenerIntent, PackageManager.GET_META_DATA)) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo == null) {
                            continue;
                        }
                        Bundle metaData = activityInfo.metaData;
                        if (metaData == null) {
                            continue;
                        }
                        String listenerClassName = metaData.getString("androidx.core.content.pm.shortcut_listener_impl");
                        if (listenerClassName == null) {
                            continue;
                        }
                        try {
                            listeners.add((c.e.c.d.a) Class.forName(listenerClassName, false, c.e.c.d.d_2.class.getClassLoader())
                                    .getMethod("getInstance", Context.class).invoke(null, updateContext));
                        } catch (Exception ignored) {
                        }
                    }
                    // Checked again so a list stored while this one was being built is kept.
                    if (c.e.c.d.d_2.b == null) {
                        c.e.c.d.d_2.b = listeners;
                    }
                }
            }
            messageContext = requireContext();
            message = getString(R.string.qk, shortName);
        } else {
            final Context pushContext = requireContext();
            // From API 26 the launcher handles the pin request and may ask the user to confirm.
            // The request result is not checked, so the message is shown either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pushContext.getSystemService(ShortcutManager.class).requestPinShortcut(info.a(), null);
            } else if (c.e.c.d.d_2.a(pushContext)) {
                // Launchers before Android O install shortcuts through a broadcast
                Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // The broadcast carries a single intent, so only the last one in the array is
                // sent.
                shortcutIntent
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, info.c[info.c.length - 1])
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, info.d.toString());
                IconCompat infoIcon = info.e;
                if (infoIcon != null) {
                    Context contextCompat = info.a_4;

                    // Resolves the resource id again from its name, as the id may have changed since it was stored
                    if (infoIcon.mType == IconCompat.TYPE_RESOURCE && infoIcon.mObj1 != null) {
                        String encodedResourceName = (String) infoIcon.mObj1;
                        if (encodedResourceName.contains(":")) {
                            // The encoded name has the form "pkg:type/name". For example,
                            // "com.app:mipmap/ic_launcher" splits into package "com.app", type
                            // "mipmap" and name "ic_launcher".
                            String resourceName = encodedResourceName.split(":", -1)[1];
                            String resourceType = resourceName.split("/", -1)[0];
                            String fixedResourceName = resourceName.split("/", -1)[1];
                            String pkg = encodedResourceName.split(":", -1)[0];

                            if ("0_resource_name_obfuscated".equals(fixedResourceName)) {
                                Log.i("IconCompat", "Found obfuscated resource, not trying to update resource id for it");
                            } else {
                                String idFromPackage = infoIcon.getResPackage();
                                Resources res;
                                if ("android".equals(idFromPackage)) {
                                    res = Resources.getSystem();
                                } else {
                                    PackageManager packageManager = contextCompat.getPackageManager();
                                    try {
                                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(idFromPackage, 8192);
                                        if (applicationInfo != null) {
                                            res = packageManager.getResourcesForApplication(applicationInfo);
                                        } else {
                                            res = null;
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.e("IconCompat", String.format("Unable to find pkg=%s for icon", idFromPackage), e);
                                        res = null;
                                    }
                                }
                                int id2 = res.getIdentifier(fixedResourceName, resourceType, pkg);
                                if (infoIcon.mInt1 != id2) {
                                    Log.i("IconCompat", "Id has changed for " + idFromPackage + " " + encodedResourceName);
                                    infoIcon.mInt1 = id2;
                                }
                            }
                        }
                    }
                    // Only bitmap, resource and adaptive bitmap icons fit the broadcast extras.
                    // Any other type throws.
                    switch (infoIcon.mType) {
                        case IconCompat.TYPE_BITMAP:
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) infoIcon.mObj1);
                            break;
                        case IconCompat.TYPE_RESOURCE:
                            try {
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                        Intent.ShortcutIconResource.fromContext(
                                                contextCompat.createPackageContext(infoIcon.getResPackage(), 0),
                                                infoIcon.mInt1));
                            } catch (PackageManager.NameNotFoundException e) {
                                throw new IllegalArgumentException("Can't find package " + infoIcon.mObj1, e);
                            }
                            break;
                        case IconCompat.TYPE_ADAPTIVE_BITMAP:
                            // The broadcast has no extra for adaptive icons, so the bitmap is
                            // flattened into a legacy icon first.
                            Bitmap bitmap = IconCompat.createLegacyIconFromAdaptiveIcon((Bitmap) infoIcon.mObj1, true);
                            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                            break;
                        default:
                            throw new IllegalArgumentException("Icon type not supported for intent shortcuts");
                    }
                }
                pushContext.sendBroadcast(shortcutIntent);
            }
            messageContext = requireContext();
            message = getString(R.string.d6, shortName);
        }

        f.a.a.i.a.B1(messageContext, message, null, null);
        dismiss();
    }
}
