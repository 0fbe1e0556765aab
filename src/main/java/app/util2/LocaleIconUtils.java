/*
 * Static helpers for site icons and locale tags, with no shared state. The icon code reads files
 * named key plus .png from the app's icon directories and crops and scales them through
 * scaleRoundBitmap or scaleBitmap. When no file is found, createIconBitmap draws a colored letter
 * tile instead. renameIconFile stores a new icon after resizeIconFile shrinks it to at most 144
 * px. The locale code converts between Locale objects and dash-separated tags, mapping legacy
 * language codes through normalizeLanguage and toLegacyLanguage, and builds display names and the
 * language menu entries.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.device.DeviceInfo;
import app.net.PageHtml;
import app.settings.db.SettingsData;
import app.ui.util.UiUtils;
import app.url.UrlUtils;
import app.util.AppUtils;
import pridelin.blink.R;
import timber.log.Timber;

public class LocaleIconUtils {

    /**
     * Blocking GET that writes the body to targetPath and returns true only for HTTP 200; any
     * other status returns false without creating the file. The stream is closed and the
     * connection dropped in finally, on every path.
     */
    public static boolean downloadFile(String downloadUrl, File targetPath) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fos = new FileOutputStream(targetPath);
                InputStream in = conn.getInputStream();

                // Copies in 1 KB chunks until read reports end of stream (-1).
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AppUtils.closeQuietly(fos);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Maps each tag to the language's name in that language. A new HashMap is built on each call,
     * so callers may change it, and iteration order is not fixed. Keys mix bare languages with
     * region tags (zh-CN, pt-BR) and keep the legacy code in for Indonesian.
     */
    public static Map<String, String> supportedLanguages() {
        HashMap<String, String> supportedLanguages = new HashMap<>();
        supportedLanguages.put("en", "English");
        supportedLanguages.put("zh-CN", "中文(简体)");
        supportedLanguages.put("zh-TW", "中文(繁體)");
        supportedLanguages.put("ar", "العربية");
        supportedLanguages.put("az", "azərbaycan");
        supportedLanguages.put("be", "беларуская");
        supportedLanguages.put("bn", "বাংলা");
        supportedLanguages.put("cs", "čeština");
        supportedLanguages.put("de", "Deutsch");
        supportedLanguages.put("es", "español");
        supportedLanguages.put("fa", "فارسی");
        supportedLanguages.put("fil", "Filipino");
        supportedLanguages.put("fr", "français");
        supportedLanguages.put("hi", "हिन्दी");
        supportedLanguages.put("hr", "hrvatski");
        supportedLanguages.put("hu", "magyar");
        supportedLanguages.put("in", "Indonesia");
        supportedLanguages.put("it", "italiano");
        supportedLanguages.put("ja", "日本語");
        supportedLanguages.put("ko", "한국어");
        supportedLanguages.put("lt", "lietuvių");
        supportedLanguages.put("ne", "नेपाली");
        supportedLanguages.put("pl", "polski");
        supportedLanguages.put("pt", "português");
        supportedLanguages.put("pt-BR", "português(Brasil)");
        supportedLanguages.put("ro", "română");
        supportedLanguages.put("ru", "русский");
        supportedLanguages.put("sl", "slovenščina");
        supportedLanguages.put("ta", "தமிழ்");
        supportedLanguages.put("tr", "Türkçe");
        supportedLanguages.put("uk", "українська");
        supportedLanguages.put("uz", "o‘zbek");
        supportedLanguages.put("vi", "Tiếng Việt");
        return supportedLanguages;
    }

    /**
     * Only builds the path of the icon folder under the app's files directory; the folder is not
     * created here.
     */
    public static String getIconPath(Context context) {
        File iconsDir = new File(context.getFilesDir(), "icon");
        return iconsDir.getAbsolutePath();
    }

    /**
     * Center-crops to the target aspect ratio, scales down only when the crop's height exceeds
     * targetH (it never enlarges), and masks the result with a rounded rectangle of the given
     * corner radius on a transparent ARGB_8888 bitmap. Returns null for a null or recycled input.
     */
    public static Bitmap scaleRoundBitmap(Bitmap original, int targetW, int targetH, int radius) {
        if (original == null || original.isRecycled()) return null;

        int origW = original.getWidth();
        int origH = original.getHeight();
        Timber.d("bitmap width: %d, bitmap height: %d, dst width: %d, dst height: %d", origW, origH, targetW, targetH);

        // Crop box: a 400x200 source with a 100x100 target has aspect 2 against 1, so it keeps the
        // full height and the crop becomes 200x200.
        float origAspect = (float) origW / origH;
        float dstAspect = (float) targetW / targetH;

        int croppedW, croppedH;
        if (origAspect >= dstAspect) {
            croppedH = origH;
            croppedW = (int) (dstAspect * croppedH);
        } else {
            croppedW = origW;
            croppedH = (int) (croppedW / dstAspect);
        }
        Timber.d("dst width: %d, dst height: %d", croppedW, croppedH);

        // Continuing the example, scale = 100/200 = 0.5. A 50x50 source with a 100x100 target
        // gives scale 1 and a 50x50 output, so small icons keep their size.
        float scale = Math.min((float) targetH / croppedH, 1);
        Timber.d("scale: %.3f", scale);
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Scales the whole source, not just the crop; the centering offsets below trim the
            // excess. In the example the source becomes 200x100 and is drawn at x = 50 - 100 =
            // -50, y = 0.
            original = Bitmap.createBitmap(original, 0, 0, origW, origH, matrix, true);

            croppedW = targetW;
            croppedH = targetH;
        }
        Timber.d("after scale, dst width: %d, dst height: %d, bitmap width: %d, bitmap height: %d",
                croppedW, croppedH, original.getWidth(), original.getHeight());

        Bitmap scaledBitmap = Bitmap.createBitmap(croppedW, croppedH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF rect = new RectF(new Rect(0, 0, croppedW, croppedH));

        canvas.drawColor(Color.TRANSPARENT);
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
        // where the mask is opaque, so the corners stay transparent.
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Center the (possibly scaled) bitmap inside the rounded mask
        canvas.drawBitmap(original,
                croppedW / 2f - origW * scale / 2, croppedH / 2f - origH * scale / 2,
                paint);
        canvas.save();

        // Recycles the bitmap it drew from. When no scaling happened that is the caller's bitmap,
        // which must not be used afterwards.
        original.recycle();
        Timber.d("compress done");
        return scaledBitmap;
    }

    /**
     * Builds a launcher-size icon for url: first host.png from the icon folder, then from the
     * favIcon folder, and otherwise a tile with the first character of title (or the registered
     * domain) on a color derived from the url.
     */
    public static Bitmap createIconBitmap(Context context, String url, String title) {
        String cacheKey = UrlUtils.getHost(url);

        String manufacturer = DeviceInfo.manufacturer;
        int iconSize;
        // Before Android O the launcher's large icon size is used, or 48 dp when ActivityManager
        // is missing; from O on a fixed 108 dp canvas is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ActivityManager activityManager = ContextCompat.getSystemService(context, ActivityManager.class);
            if (activityManager != null) {
                iconSize = activityManager.getLauncherLargeIconSize();
            } else {
                iconSize = UiUtils.dpToPx(context, 48f);
            }
        } else {
            iconSize = UiUtils.dpToPx(context, 108f);
        }
        // Before O the corner radius follows the icon scale setting: a setting of 127 gives
        // iconSize/2 (a circle), and 0 gives square corners. From O on the corners are left
        // square.
        int iconRadius = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? 0 : (int) (PageHtml.getSettings().getIconSettings().getScale() / 127.0F * iconSize / 2.0F);

        Bitmap bitmap = loadIconBitmap(getIconPath(context), cacheKey, iconSize, iconSize, iconRadius);
        if (bitmap == null) {
            bitmap = loadIconBitmap(new File(context.getFilesDir(), "favIcon").getAbsolutePath(), cacheKey, iconSize, iconSize, iconRadius);
        }

        if (bitmap == null) {
            String label;
            if (title != null && !title.isEmpty()) {
                label = title.substring(0, 1);
            } else {
                label = UrlUtils.getRegisteredDomain(cacheKey);
            }

            // Derive a stable background color from the url hash
            String urlHash = BrowserUtils.md5(url);
            // Each channel takes three hex digits of the md5 string (its start, its end and the
            // three just before its middle), reduced mod 128 and shifted by 100, so every channel
            // lies in 100..227. For example, hex a3f = 2623 gives 2623 % 128 = 63, and 63 + 100 =
            // 163.
            int cv1 = Integer.parseInt(urlHash.substring(0, 3), 16) % 0x80 + 0x64;
            int cv2 = Integer.parseInt(urlHash.substring(urlHash.length() - 3), 16) % 0x80 + 0x64;
            int cv3 = Integer.parseInt(urlHash.substring(urlHash.length() / 2 - 3, urlHash.length() / 2), 16) % 0x80 + 0x64;
            int color = Color.rgb(cv1, cv2, cv3);

            float density = context.getResources().getDisplayMetrics().density;

            bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);

            Rect rect = new Rect(0, 0, iconSize, iconSize);
            RectF rectF = new RectF(rect);
            canvas.drawRoundRect(rectF, iconRadius, iconRadius, paint);

            paint.setColor(Color.WHITE);

            // The text size is the larger of 24 dp and a quarter of the icon, so small launcher
            // icons still get readable letters.
            paint.setTextSize(Math.max((int) (24f * density), iconSize / 4));

            Rect textRect = new Rect();
            paint.getTextBounds(label, 0, label.length(), textRect);
            // Centers the glyph's actual bounds rather than its advance box. For a 144 px icon and
            // bounds left 2, width 40, the text is drawn at x = (144 - 40) / 2 - 2 = 50.
            float textX = (bitmap.getWidth() - textRect.width()) / 2f - textRect.left;
            float textY = (bitmap.getHeight() + textRect.height()) / 2f - textRect.bottom;
            canvas.drawText(label, textX, textY, paint);
        }
        return bitmap;
    }

    /**
     * Placeholder tile: a faint translucent grey fill with a dashed 1 dp outline (4 dp dashes, 4
     * dp gaps) under a plus icon tinted from the theme attribute.
     */
    public static Drawable makeAddIconDrawable(Context context, int radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x20C0C0C0);
        bg.setCornerRadius(radius);
        bg.setStroke(UiUtils.dpToPx(context, 1), 0x40000000, UiUtils.dpToPx(context, 4), UiUtils.dpToPx(context, 4));

        Drawable addDrawable = ContextCompat.getDrawable(context, R.drawable.svg_plus);
        if (addDrawable != null) {
            addDrawable.setColorFilter(AppUtils.resolveThemeAttr(context, R.attr.a3), PorterDuff.Mode.SRC_IN);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg, addDrawable});
        int insetValue = UiUtils.dpToPx(context, 24);
        // Layer 1 is the plus icon; the 24 dp inset on each side keeps it inside the dashed frame.
        layerDrawable.setLayerInset(1, insetValue, insetValue, insetValue, insetValue);
        return layerDrawable;
    }

    @Nullable
    public static Drawable loadIconDrawable(String iconsPath, String iconName, int w, int h, int radius) {
        Bitmap bitmap = loadIconBitmap(iconsPath, iconName, w, h, radius);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * Returns null when iconName is null or empty, when no such .png file exists, or when reading
     * fails; otherwise returns the decoded image after scaleRoundBitmap.
     */
    @Nullable
    public static Bitmap loadIconBitmap(String iconsPath, String iconName, int w, int h, int radius) {
        if (iconName == null || iconName.isEmpty()) {
            return null;
        }

        File dstFile = new File(iconsPath, iconName + ".png");
        if (!dstFile.exists() || dstFile.isDirectory()) {
            return null;
        }

        // If the decoder returns null, scaleRoundBitmap returns null too, so an unreadable file
        // behaves like a missing one.
        try (FileInputStream fis = new FileInputStream(dstFile)) {
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            return scaleRoundBitmap(bitmap, w, h, radius);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Returns true only when a file was actually removed; an empty name or a missing file gives
     * false.
     */
    public static boolean deleteIconFile(String iconsPath, String iconName) {
        if (!iconName.isEmpty()) {
            File dstFile = new File(iconsPath, iconName + ".png");
            if (dstFile.exists()) {
                return dstFile.delete();
            }
        }
        return false;
    }

    /**
     * srcName is a complete file path, not a name inside iconsPath. The file is shrunk in place
     * and then moved to iconsPath as dstName plus .png. The method fails early if either name is
     * empty or BrowserUtils.ensureDirectory does not confirm the folder.
     */
    public static boolean renameIconFile(String iconsPath, String srcName, String dstName) {
        if (dstName.isEmpty() || srcName.isEmpty() || !BrowserUtils.ensureDirectory(iconsPath)) {
            return false;
        }
        File srcFile = new File(srcName);
        if (!srcFile.exists() || srcFile.isDirectory()) {
            return false;
        }
        if (resizeIconFile(srcFile)) {
            File dstFile = new File(iconsPath, dstName + ".png");
            // An older icon with the same name is deleted first so the rename does not collide
            // with it; if that delete fails, the move is abandoned.
            if (dstFile.exists() && !dstFile.delete()) {
                return false;
            }
            return srcFile.renameTo(dstFile);
        }
        return false;
    }

    /**
     * Produces language or language-country tags with modern language codes: a Locale reporting in
     * with country ID gives id-ID, and null gives an empty string.
     */
    public static String toLocaleTag(Locale locale) {
        if (locale == null) return "";
        String language = LocaleIconUtils.normalizeLanguage(locale.getLanguage());
        String country = locale.getCountry();
        // The Java locale no_NO_NY is the old form of Norwegian Nynorsk, so it is mapped to nn-NO
        // instead of no-NO.
        if (language.equals("no") && country.equals("NO") && locale.getVariant().equals("NY")) {
            return "nn-NO";
        }
        return country.isEmpty() ? language : language + "-" + country;
    }

    /**
     * Keeps the part before the first dash: pt-BR gives pt, and en stays en.
     */
    public static String stripRegion(String tag) {
        if (tag == null || tag.isEmpty()) {
            return "";
        }
        int idx = tag.indexOf('-');
        return idx >= 0 ? tag.substring(0, idx) : tag;
    }

    /**
     * <p>Maps some legacy language codes to their current codes.</p>
     */
    public static String normalizeLanguage(String language) {
        if (language == null || language.isEmpty()) {
            return "";
        }

        // Any code not listed is returned unchanged.
        switch (language) {
            case "in":
                language = "id";
                break;

            case "iw":
                language = "he";
                break;

            case "ji":
                language = "yi";
                break;

            case "jw":
                language = "jv";
                break;

            // convert `tl` to `fil`
            case "tl":
                language = "fil";
                break;
        }
        return language;
    }

    /**
     * Reverses only the fil mapping from normalizeLanguage and turns the undetermined code und
     * into an empty language. Other codes, including id and he, pass through unchanged.
     */
    public static String toLegacyLanguage(String language) {
        if (language == null || language.isEmpty()) {
            return "";
        }

        // convert `fil` to `tl`
        if (language.equals("fil")) {
            language = "tl";
        } else if (language.equals("und")) {
            language = "";
        }

        return language;
    }

    /**
     * From Android N on, this uses the first entry of the adjusted default locale list rather than
     * Locale.getDefault.
     */
    public static String getCurrentLocaleTag() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getAdjustedDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String localeTag = toLocaleTag(locale);

        return localeTag;
    }

    /**
     * Returns every user locale as a comma-separated tag list, for example en-US,fr-FR; an empty
     * list gives an empty string. Below Android N only the single current tag is available.
     */
    public static String getLocaleTagList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String localeTag = "";
            LocaleList localeList = LocaleList.getAdjustedDefault();
            if (localeList != null && !localeList.isEmpty()) {
                ArrayList<String> localeTags = new ArrayList<>();
                for (int i = 0; i < localeList.size(); ++i) {
                    Locale locale = localeList.get(i);
                    String language = locale.getLanguage();
                    String normLanguage = normalizeLanguage(language);
                    if (!normLanguage.equals(language)) {
                        locale = new Locale.Builder().setLocale(locale)
                                .setLanguage(normLanguage)
                                .build();
                    }
                    localeTags.add(toLocaleTag(locale));
                }
                localeTag = TextUtils.join(",", localeTags);
            }
            return localeTag;
        }

        return getCurrentLocaleTag();
    }

    /**
     * Reads the locale from the context's resource configuration rather than the JVM default,
     * taking the first entry on Android N and later.
     */
    public static Locale getConfigLocale(Context context) {

        Configuration config = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale;
    }

    /**
     * Parses a dash-separated tag into a Locale, giving Locale.ROOT for null or empty input. A tag
     * whose language is fil, such as fil-PH, comes back with language tl and its region kept.
     */
    @NonNull
    public static Locale parseLocaleTag(String localeTag) {
        if (localeTag == null || localeTag.isEmpty()) {
            return Locale.ROOT;
        }

        Locale locale = Locale.forLanguageTag(localeTag);
        String language = locale.getLanguage();
        String legacyLanguage = toLegacyLanguage(language);
        if (!legacyLanguage.equals(language)) {
            locale = new Locale.Builder().setLocale(locale)
                    .setLanguage(legacyLanguage)
                    .build();
        }
        return locale;
    }

    /**
     * Returns a name in the tag's own language, such as português(Brasil) for pt-BR, or
     * defaultName when the tag is empty or unknown.
     */
    public static String getDisplayName(String localeTag, String defaultName) {
        if (localeTag == null || localeTag.isEmpty()) {
            return defaultName;
        }

        // Only zh tags with a suffix reach this check: zh-TW and every zh-Hant tag show
        // traditional Chinese, while zh-CN, zh-Hans and others show simplified. Plain zh falls
        // through to the generic lookup.
        if (localeTag.startsWith("zh-")) {
            if (localeTag.startsWith("zh-Hant") || localeTag.equals("zh-TW")) {
                return "中文(繁體)";
            } else {
                return "中文(简体)";
            }
        }

        LocaleListCompat localeList = LocaleListCompat.forLanguageTags(localeTag);
        Locale locale = localeList.get(0);
        String displayName = locale.getDisplayLanguage(locale);
        String displayCountry = locale.getDisplayCountry(locale);
        displayName = displayCountry.isEmpty() ? displayName : (displayName + '(' + displayCountry + ')');
        // For an unrecognized tag such as xx, Locale returns the code itself as the display name,
        // so a match with the input means no real name was found.
        return localeTag.equals(displayName) ? defaultName : displayName;
    }

    /**
     * Builds the language menu entries. The title entry -999 always comes first and -10 always
     * comes last. With country CN the order is -2, -1, -3, -6, -11, -4, -5. Otherwise it is -1,
     * then -7 when the language is Russian, then -2, -3, -8, -9.
     */
    public static List<SettingsData> buildLanguageOptions(Context context) {
        ArrayList<SettingsData> langSettings = new ArrayList<>();
        langSettings.add(SettingsData.createTitleOnly(-999, context.getString(R.string.da)));

        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        // Upper-casing lets ru match the RU check below, independent of how the Locale spells it.
        String language = locale.getLanguage().toUpperCase(Locale.ROOT);
        boolean zh = "CN".equals(country);
        if (zh) {
            langSettings.add(SettingsData.createTitleOnly(-2, context.getString(R.string.c0)));
        }
        langSettings.add(SettingsData.createTitleOnly(-1, context.getString(R.string.gw)));
        if ("RU".equals(language)) {
            langSettings.add(SettingsData.createTitleOnly(-7, context.getString(R.string.rb)));
        }
        if (!zh) {
            langSettings.add(SettingsData.createTitleOnly(-2, context.getString(R.string.c0)));
        }
        langSettings.add(SettingsData.createTitleOnly(-3, context.getString(R.string.c1)));
        if (zh) {
            langSettings.add(SettingsData.createTitleOnly(-6, context.getString(R.string.my)));
            langSettings.add(SettingsData.createTitleOnly(-11, context.getString(R.string.q3)));
            langSettings.add(SettingsData.createTitleOnly(-4, context.getString(R.string.m9)));
            langSettings.add(SettingsData.createTitleOnly(-5, context.getString(R.string.gx)));
        }
        if (!zh) {
            langSettings.add(SettingsData.createTitleOnly(-8, context.getString(R.string.ra)));
            langSettings.add(SettingsData.createTitleOnly(-9, context.getString(R.string.n8)));
        }
        langSettings.add(SettingsData.createTitleOnly(-10, context.getString(R.string.fj)));
        return langSettings;
    }

    /**
     * Rewrites the file in place as a PNG of at most 144x144 px. Returns false for a missing file
     * or a directory, for data that does not decode, or on an I/O error.
     */
    public static boolean resizeIconFile(File iconFile) {
        if (!iconFile.exists() || iconFile.isDirectory()) {
            return false;
        }

        // Resize icon size
        try {
            Bitmap originBitmap;
            try (FileInputStream fis = new FileInputStream(iconFile)) {
                originBitmap = BitmapFactory.decodeStream(fis);
            }
            Bitmap scaledBitmap = scaleBitmap(originBitmap, 144, 144);
            if (scaledBitmap != null) {
                FileOutputStream fos = new FileOutputStream(iconFile);
                try {
                    // PNG ignores the quality value; 100 is only a required argument.
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // The file is fully written and closed before the bitmap is recycled.
                scaledBitmap.recycle();
                return true;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Same crop-and-shrink steps as scaleRoundBitmap, but the result is an opaque RGB_565 bitmap
     * without rounded corners. It also recycles the bitmap it drew from.
     */
    public static Bitmap scaleBitmap(Bitmap original, int targetW, int targetH) {
        if (original == null || original.isRecycled()) return null;

        int origW = original.getWidth();
        int origH = original.getHeight();
        Timber.d("bitmap width: %d, bitmap height: %d", origW, origH);

        float origAspect = (float) origW / origH;
        float dstAspect = (float) targetW / targetH;

        int croppedW, croppedH;
        if (origAspect >= dstAspect) {
            croppedH = origH;
            croppedW = (int) (dstAspect * croppedH);
        } else {
            croppedW = origW;
            croppedH = (int) (croppedW / dstAspect);
        }
        Timber.d("dst width: %d, dst height: %d", croppedW, croppedH);

        float scale = Math.min((float) targetH / croppedH, 1);
        Timber.d("scale: %.3f", scale);
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            original = Bitmap.createBitmap(original, 0, 0, origW, origH, matrix, true);

            croppedW = targetW;
            croppedH = targetH;
        }
        Timber.d("after scale, dst width: %d, dst height: %d, bitmap width: %d, bitmap height: %d",
                croppedW, croppedH, original.getWidth(), original.getHeight());

        // RGB_565 has no alpha channel, so the white fill below replaces any transparency in the
        // source.
        Bitmap scaledBitmap = Bitmap.createBitmap(croppedW, croppedH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG smooths the picture when it is drawn at offsets that are not whole
        // pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        canvas.drawColor(Color.WHITE);

        // Center the (possibly scaled) bitmap on the white background
        float halfBitmapW = origW * scale / 2f;
        float halfDstW = croppedW / 2f;
        float halfBitmapH = origH * scale / 2f;
        float halfDstH = croppedH / 2f;
        Timber.d("draw bitmap, left: %.3f, top: %.3f", halfBitmapW - halfDstW, halfBitmapH - halfDstH);
        canvas.drawBitmap(original, halfDstW - halfBitmapW,
                halfDstH - halfBitmapH, paint);
        canvas.save();

        original.recycle();
        Timber.d("compress done");
        return scaledBitmap;
    }

    /**
     * The Accept-Language list pages get: the default locales, which MainFrameActivity starts with
     * the app's own language when one is chosen.
     */
    public static String getAcceptLanguages() {
        // toLanguageTags gives comma-separated BCP 47 tags in priority order, for example
        // fr-FR,en-US.
        return LocaleListCompat.getDefault().toLanguageTags();
    }
}
