package app.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.eclipse.jetty.io.Buffers;
import org.eclipse.jetty.io.PooledBuffers;
import org.eclipse.jetty.io.ThreadLocalBuffers;
import org.eclipse.jetty.util.resource.Resource;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import pridelin.blink.service.DownloadService;

import org.json.JSONArray;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.ui.key.CacheKey;
import app.ui.constants.Constants;
import app.util2.BrowserUtils;
import app.util2.LocaleIconUtils;
import app.util2.OpenAppSettingsAction;
import app.util2.SortOrderComparator;
import app.config.HistoryItem;
import app.settings.store.PageRecord;
import app.net.PageHtml;
import app.skin.ui.SkinImageLoader;
import app.browser.cache.DiskCache;
import app.ui.paint.ViewUtils;
import adblock.rule.Subscription;
import download.store.model.DownloadTask;
import app.mime.MimeTypes;
import app.storage.OutputSink;
import io.BomDetectingReader;
import net.selladex.AllowAllHostnameVerifier;
import net.selladex.ValidatingTrustManager;
import app.ui.anim.VisibilityAnimatorListener;
import app.dialog.DialogBuilder;
import app.ui.util.LaunchActionTask;
import app.ui.snackbar.Snackbar;

public final class AppUtils {
    public static DiskCache sharedCache;
    public static volatile Consumer<? super Throwable> errorHandler;
    public static String cachedValue;

    public static int writeBookmarks(OutputStream outputStream, List<HistoryItem> items) {
        if (outputStream == null || items == null) {
            return -1;
        }
        if (items.isEmpty()) {
            return 0;
        }
        Collections.sort(items, SortOrderComparator.INSTANCE);
        int count = 0;
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, Constants.utf8));
            writer.write("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<!-- This is an automatically generated file.\n     It will be read and overwritten.\n     DO NOT EDIT! -->\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n");
            String lastFolder = null;
            int i = items.size() - 1;
            while (i >= 0) {
                HistoryItem item = items.get(i);
                if (item != null) {
                    String folder = item.folder;
                    if (folder == null) {
                        folder = "";
                    }
                    if (!folder.equals(lastFolder)) {
                        if (lastFolder != null) {
                            writer.write("</DL><p>\n");
                        }
                        writer.write("<DT><H3 DATA=\"FOLDER\">" + escapeXml(folder, true) + "</H3>\n");
                        writer.write("<DL><p>\n");
                        lastFolder = folder;
                    }
                    if (lastFolder.equals(folder)) {
                        count++;
                        writer.write("<DT><A HREF=\"" + escapeXml(String.valueOf(item.getUrl()), true) + "\">" + escapeXml(String.valueOf(item.getTitle()), true) + "</A>\n");
                    }
                }
                items.remove(i);
                i--;
            }
            writer.write("</DL><p>\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return count;
    }

    public static int getDefaultPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.a5);
    }

    public static void showKeyboard(View view) {
        if (view != null && view.requestFocus()) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static List<Subscription> buildDefaultFilterLists(String listId, String dataPath) {
        ArrayList<Subscription> result = new ArrayList<>();
        String upper = dataPath.toUpperCase(Locale.ROOT);
        result.add(new Subscription("https://easylist-downloads.adblockplus.org/easylist.txt", newTempFilePath(listId), "Easylist", false));
        Subscription specialList;
        switch (upper) {
            case "IN":
                result.add(new Subscription("https://easylist-downloads.adblockplus.org/indianlist.txt", newTempFilePath(listId), "Easylist Indian", false));
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/abpindo.txt", newTempFilePath(listId), "Easylist Indonesian", false);
                break;
            case "TR":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_13_Turkish/filter.txt", newTempFilePath(listId), "Adguard filter (Turkish)", false);
                break;
            case "PT":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_9_Spanish/filter.txt", newTempFilePath(listId), "Adguard filter (Spanish/Portuguese)", false);
                break;
            case "AR":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/Liste_AR.txt", newTempFilePath(listId), "Easylist Arbic", false);
                break;
            case "BG":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/bulgarian_list.txt", newTempFilePath(listId), "Easylist Bulgarian", false);
                break;
            case "VI":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/abpvn.txt", newTempFilePath(listId), "Vietnamese List", false);
                break;
            case "JA":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_7_Japanese/filter.txt", newTempFilePath(listId), "Adguard filter (Japanese)", false);
                break;
            case "KO":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/koreanlist.txt", newTempFilePath(listId), "Korean List", false);
                break;
            case "CS":
            case "SK":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/easylistczechslovak.txt", newTempFilePath(listId), "Easylist Czech Slovak", false);
                break;
            case "RU":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_1_Russian/filter.txt", newTempFilePath(listId), "Adguard filter (Russian)", false);
                break;
            case "LT":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/easylistlithuania.txt", newTempFilePath(listId), "Easylist Lithuania", false);
                break;
            case "FR":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_16_French/filter.txt", newTempFilePath(listId), "Adguard filter (French)", false);
                break;
            case "ES":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_9_Spanish/filter.txt", newTempFilePath(listId), "Adguard filter (Spanish/Portuguese)", false);
                break;
            case "IT":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/easylistitaly.txt", newTempFilePath(listId), "Easylist Italy", false);
                break;
            case "DE":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_6_German/filter.txt", newTempFilePath(listId), "Adguard filter (German)", false);
                break;
            case "RO":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/rolist.txt", newTempFilePath(listId), "Romania List", false);
                break;
            case "ZH":
                result.add(new Subscription("https://easylist-downloads.adblockplus.org/easylistchina.txt", newTempFilePath(listId), "Easylist China", false));
                specialList = new Subscription("https://filters.example/annoyance/annoyance.txt", newTempFilePath(listId), "Extra Annoyance List", false);
                break;
            case "NL":
                specialList = new Subscription("https://raw.githubusercontent.com/AdguardTeam/FiltersRegistry/master/filters/filter_8_Dutch/filter.txt", newTempFilePath(listId), "Adguard filter (Dutch)", false);
                break;
            case "IW":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/israellist.txt", newTempFilePath(listId), "Easylist Heberw", false);
                break;
            case "PL":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/easylistpolish.txt", newTempFilePath(listId), "Easylist Polish", false);
                break;
            case "LV":
                specialList = new Subscription("https://easylist-downloads.adblockplus.org/latvianlist.txt", newTempFilePath(listId), "Easylist Latvian", false);
                break;
            default:
                result.add(new Subscription("https://easylist-downloads.adblockplus.org/easyprivacy.txt", newTempFilePath(listId), "Easylist Privacy", false));
                result.add(new Subscription("https://easylist-downloads.adblockplus.org/antiadblockfilters.txt", newTempFilePath(listId), "Easylist Warning Removal", false));
                return result;
        }
        result.add(specialList);
        result.add(new Subscription("https://easylist-downloads.adblockplus.org/easyprivacy.txt", newTempFilePath(listId), "Easylist Privacy", false));
        result.add(new Subscription("https://easylist-downloads.adblockplus.org/antiadblockfilters.txt", newTempFilePath(listId), "Easylist Warning Removal", false));
        return result;
    }

    public static void setPrimaryTextColor(TextView textView) {
        textView.setTextColor(resolveThemeAttr(textView.getContext(), R.attr.a4));
    }

    public static void showDialogOnUiThread(Context context, String title, String message, Snackbar.ActionCallback actionCallback) {
        ((Activity) context).runOnUiThread(new LaunchActionTask(context, title, message, actionCallback));
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo getWebViewPackageInfo(Context context) {
        Object invoke;
        PackageInfo packageInfo = null;
        try {
            Class cls = Build.VERSION.SDK_INT > 23 ? Class.forName("android.webkit.WebViewUpdateService") : Class.forName("android.webkit.WebViewFactory");
            if (Build.VERSION.SDK_INT > 23) {
                invoke = cls.getMethod("getCurrentWebViewPackageName").invoke(null);
            } else {
                invoke = cls.getMethod("getWebViewPackageName").invoke(null);
            }
            if (invoke != null) {
                packageInfo = context.getPackageManager().getPackageInfo((String) invoke, 0);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
        }
        return packageInfo;
    }

    public static void setSingleLineEllipsis(TextView textView) {
        textView.setSingleLine();
        textView.setMaxLines(1);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static String truncateWithEllipsis(String text, int maxLength) {
        if (text != null && text.length() > maxLength) {
            text = text.substring(0, maxLength) + "...";
        }
        return text;
    }

    public static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        Locale loc = Locale.getDefault();
        sb.append(getPhoneModel());
        sb.append(String.format("Package: %s\n", "pridelin.blink"));
        sb.append(buildAppVersionInfo(context));
        sb.append(String.format("Snapshot Time: %s\n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc).format(Long.valueOf(System.currentTimeMillis()))));
        sb.append(String.format("CPU ABI: %s %s\n", Build.CPU_ABI, Build.CPU_ABI2));
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        sb.append(String.format(loc, "Screen: %dx%d\n", Integer.valueOf(displayMetrics.heightPixels), Integer.valueOf(displayMetrics.widthPixels)));
        sb.append(String.format("Screen Brightness: %f\n", Float.valueOf(((Activity) context).getWindow().getAttributes().screenBrightness)));
        sb.append(String.format("Manufactor: %s\n", !TextUtils.isEmpty(readGetprop("ro.miui.ui.version.name")) ? "MIUI" : !TextUtils.isEmpty(readGetprop("ro.build.version.emui")) ? "EMUI" : !TextUtils.isEmpty(readGetprop("ro.build.version.opporom")) ? "OPPO" : !TextUtils.isEmpty(readGetprop("ro.vivo.os.version")) ? "VIVO" : !TextUtils.isEmpty(readGetprop("ro.smartisan.version")) ? "SMARTISAN" : !Build.DISPLAY.toUpperCase().contains("FLYME") ? Build.MANUFACTURER.toUpperCase() : "FLYME"));
        sb.append(String.format(loc, "Android Version: %s API%d\n", Build.VERSION.RELEASE, Integer.valueOf(Build.VERSION.SDK_INT)));
        sb.append(String.format("Language: %s\n", LocaleIconUtils.toLocaleTag(loc)));
        PageRecord pageRecord = PageHtml.getSettings().getPageRecord();
        if (!(pageRecord == null || pageRecord.title == null)) {
            sb.append(String.format("WebView Impl: %s\n", pageRecord.title));
            sb.append(String.format(loc, "WebView Version: %s(%d)\n", pageRecord.url, Long.valueOf(pageRecord.timestamp)));
        }
        return sb.toString().trim();
    }

    public static void applyHintColor(EditText editText) {
        if (editText.getContext() != null) {
            setPrimaryTextColor(editText);
            Context context = editText.getContext();
            editText.setHintTextColor(context == null ? Color.DKGRAY : resolveThemeAttr(context, R.attr.a5));
        }
    }

    public static final long getSystemLong(String propertyName, long propertyValue, long minValue, long maxValue) {
        String systemProperty = getSystemProperty(propertyName);
        if (systemProperty != null) {
            // Decimal parse that yields null instead of throwing on bad input or overflow
            Long longTextOrNull = null;
            int length = systemProperty.length();
            parse:
            if (length != 0) {
                char first = systemProperty.charAt(0);
                long limit = -9223372036854775807L;
                int start;
                boolean negative;
                if (first < '0') {
                    if (length == 1) {
                        break parse;
                    }
                    start = 1;
                    if (first == '-') {
                        negative = true;
                        limit = Long.MIN_VALUE;
                    } else if (first == '+') {
                        negative = false;
                    } else {
                        break parse;
                    }
                } else {
                    start = 0;
                    negative = false;
                }
                long limitForMaxRadix = -256204778801521550L;
                long limitBeforeMul = limitForMaxRadix;
                long value = 0L;
                for (int index = start; index < length; index++) {
                    int digit = Character.digit((int) systemProperty.charAt(index), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (value < limitBeforeMul) {
                        if (limitBeforeMul != limitForMaxRadix) {
                            break parse;
                        }
                        limitBeforeMul = limit / 10;
                        if (value < limitBeforeMul) {
                            break parse;
                        }
                    }
                    value *= 10;
                    if (value < limit + digit) {
                        break parse;
                    }
                    value -= digit;
                }
                longTextOrNull = negative ? value : -value;
            }
            if (longTextOrNull != null) {
                propertyValue = longTextOrNull.longValue();
                if (!(minValue <= propertyValue && propertyValue <= maxValue)) {
                    throw new IllegalStateException(("System property '" + propertyName + "' should be in range " + minValue + ".." + maxValue + ", but is '" + propertyValue + "'").toString());
                }
            } else {
                throw new IllegalStateException(("System property '" + propertyName + "' has unrecognized value '" + systemProperty + "'").toString());
            }
        }
        return propertyValue;
    }

    public static int getPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static Bundle toBundle(List<CacheKey> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        int size = list.size();
        String[] strArr = new String[size];
        int[] iArr = new int[size];
        for (int i = 0; i < size; i++) {
            final CacheKey cacheKey = list.get(i);
            strArr[i] = cacheKey.key;
            iArr[i] = cacheKey.count;
        }
        bundle.putStringArray("urls", strArr);
        bundle.putIntArray("wheres", iArr);
        return bundle;
    }

    public static final String getSystemProperty(String propertyName) {
        try {
            return System.getProperty(propertyName);
        } catch (SecurityException unused) {
            return null;
        }
    }

    public static Fragment findVisibleFragment(FragmentActivity fragmentActivity) {
        for (Fragment fragment : fragmentActivity.getSupportFragmentManager().getFragments()) {
            if (!(fragment == null || fragment.isHidden())) {
                return fragment;
            }
        }
        return null;
    }

    public static List<String> splitTrimmed(String str, char delimiter) {
        ArrayList<String> result = new ArrayList<>();
        if (!str.isEmpty()) {
            int length = str.length();
            int start = 0;
            while (start < length) {
                int index = str.indexOf(delimiter, start);
                if (index < 0) {
                    index = length;
                }
                result.add(str.substring(start, index).trim());
                start = index + 1;
            }
        }
        return result;
    }

    public static final boolean getSystemBoolean(String propertyName, boolean defaultValue) {
        String systemProperty = getSystemProperty(propertyName);
        return systemProperty != null ? Boolean.parseBoolean(systemProperty) : defaultValue;
    }

    public static Drawable getIconDrawable(Context context, int resId, String iconName) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (iconName == null || iconName.isEmpty()) {
            return drawable;
        }
        SkinImageLoader skin = SkinImageLoader.getInstance();
        String skinPath = skin.skinPath;
        Drawable value;
        if (skinPath != null && !skinPath.isEmpty() && iconName.startsWith("ic_")) {
            value = skin.drawableCache.get(iconName);
            if (value == null) {
                value = SkinImageLoader.loadDrawable(skin.pathFor(skin.skinPath, iconName));
                if (value != null) {
                    skin.drawableCache.put(iconName, value);
                }
            }
        } else {
            value = null;
        }
        if (value != null) {
            drawable = value;
        }
        return drawable;
    }

    public static String orDefault(String value, String fallback) {
        return (value == null || value.isEmpty()) ? fallback : value;
    }

    public static int getSystemInt(String propertyName, int defaultValue, int minValue, int maxValue, int defaultsMask, Object unused) {
        return (int) getSystemLong(propertyName, defaultValue, (defaultsMask & 4) != 0 ? 1 : minValue, (defaultsMask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    public static String getDefaultTitle(Context context) {
        return context.getResources().getString(R.string.jh);
    }

    public static <T> AutoDisposeConverter<T> awaitResult(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner));
    }

    public static long getSystemLongOrDefault(String propertyName, long defaultValue, long minValue, long maxValue, int defaultsMask, Object unused) {
        return getSystemLong(propertyName, defaultValue, (defaultsMask & 4) != 0 ? 1 : minValue, (defaultsMask & 8) != 0 ? Long.MAX_VALUE : maxValue);
    }

    public static String newTempFilePath(String originalPath) {
        int index = originalPath.lastIndexOf(File.separatorChar) + 1;
        return originalPath.substring(0, index) + UUID.randomUUID().toString() + ".txt";
    }

    public static void showDialogById(Context context, int titleResId, int messageResId, Snackbar.ActionCallback actionCallback) {
        showDialogOnUiThread(context, context.getString(titleResId), context.getString(messageResId), actionCallback);
    }

    public static final <T> List<T> sequenceToList(Sequence<? extends T> sequence) {
        ArrayList list = new ArrayList<>();
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            list.add(element);
        }
        return CollectionsKt.toList(list);
    }

    public static final <T> Class<T> getJavaObjectType(KClass<T> kClass) {
        Class clazz = JvmClassMappingKt.getJavaClass(kClass);
        if (!clazz.isPrimitive()) {
            return clazz;
        }
        String name = clazz.getName();
        switch (name) {
            case "double":
                clazz = Double.class;
                break;
            case "int":
                clazz = Integer.class;
                break;
            case "byte":
                clazz = Byte.class;
                break;
            case "char":
                clazz = Character.class;
                break;
            case "long":
                clazz = Long.class;
                break;
            case "void":
                clazz = Void.class;
                break;
            case "boolean":
                clazz = Boolean.class;
                break;
            case "float":
                clazz = Float.class;
                break;
            case "short":
                clazz = Short.class;
                break;
            default:
                break;
        }
        return clazz;
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogBuilder.ResultCallback resultCallback, View.OnClickListener onClickListener) {
        DialogBuilder dialogBuilder = DialogBuilder.create(context);
        DialogBuilder.Params builder = dialogBuilder.params;
        builder.title = title;
        builder.message = message;
        dialogBuilder.setPositiveButton(android.R.string.ok, resultCallback);
        dialogBuilder.setNegativeButtonListener(android.R.string.cancel, null);
        dialogBuilder.show();
    }

    public static final <K, V> Map<K, V> singletonMapOf(Map<? extends K, ? extends V> map) {
        Map.Entry<? extends K, ? extends V> next = map.entrySet().iterator().next();
        Map<K, V> singletonMap = Collections.<K, V>singletonMap(next.getKey(), next.getValue());
        return singletonMap;
    }

    public static KeyStore loadKeyStore(InputStream inputStream, String storePath, String storeType, String storeProvider, String storePassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = null;
        if (inputStream != null || storePath != null) {
            try {
                if (inputStream == null) {
                    inputStream = Resource.newResource(storePath).getInputStream();
                }
                keyStore = storeProvider != null ? KeyStore.getInstance(storeType, storeProvider) : KeyStore.getInstance(storeType);
                keyStore.load(inputStream, storePassword == null ? null : storePassword.toCharArray());
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return keyStore;
    }

    public static void showConfirmDialogById(Context context, int titleResId, int messageResId, DialogBuilder.ResultCallback callback) {
        showConfirmDialog(context, context.getString(titleResId), context.getString(messageResId), callback, null);
    }

    public static final <T> Object wrapWithCancelHandler(Object obj, Function1<? super Throwable, Unit> function1) {
        return CompletionStateKt.toState(obj, function1);
    }

    @SuppressLint("PrivateApi")
    public static PackageInfo getLoadedWebViewPackageInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
    }

    public static void setSymmetricPadding(View view, int horizontal, int vertical) {
        ViewCompat.setPaddingRelative(view, horizontal, vertical, horizontal, vertical);
    }

    public static Throwable getRootCause(Throwable throwable) {
        if (throwable == null) {
            throw new IllegalArgumentException("Cannot unwrap null throwable");
        }
        Throwable cause = throwable;
        Throwable root = throwable;
        while (cause != null) {
            root = cause;
            cause = cause.getCause();
        }
        return root;
    }

    public static Locale getCurrentLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        int i = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();
        return i >= 24 ? configuration.getLocales().get(0) : configuration.locale;
    }

    public static boolean anyEmpty(String[] values, int count) {
        if (values == null || values.length < count) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(values[i])) {
                return true;
            }
        }
        return false;
    }

    public static void updateMax(AtomicLong atomicLong, long value) {
        long currentValue = atomicLong.get();
        while (value > currentValue && !atomicLong.compareAndSet(currentValue, value)) {
            currentValue = atomicLong.get();
        }
    }

    public static String getPhoneModel() {
        return String.format("Phone: %s %s(%s)\n", Build.BRAND, Build.MODEL, Build.PRODUCT);
    }

    public static int resolveAttrResourceId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.resourceId;
        }
        return -1;
    }

    public static final UndispatchedCoroutine<?> findCompletingJob(Continuation<?> continuation, CoroutineContext coroutineContext, Object obj) {
        // Walk caller frames up to the first undispatched completion
        return CoroutineContextKt.updateUndispatchedCompletion(continuation, coroutineContext, obj);
    }

    public static String formatProgress(long startTime, long endTime) {
        String msg = startTime > 0 ? formatDuration(startTime) : "00:00";
        String msg2 = endTime > 0 ? formatDuration(endTime) : "00:00";
        return msg + "/" + msg2;
    }

    public static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    public static String readGetprop(String prop) {
        String line = null;
        Process process = null;
        BufferedReader buf = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + prop);
            buf = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = buf.readLine();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(buf);
            if (process != null) {
                process.destroy();
            }
        }
        return line;
    }

    public static String toJsonArray(Set<String> values) {
        if (values.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        Iterator<String> it = values.iterator();
        while (it.hasNext()) {
            String name = it.next();
            if (!(name == null || name.isEmpty())) {
                jsonArray.put(name);
            }
        }
        if (jsonArray.length() == 0) {
            return null;
        }
        return jsonArray.toString();
    }

    public static Bitmap createBadgeBitmap(Context context, int count, int dimenTextSize, int dimenWidth, int dimenHeight, int color, int dimenBorder, int dimenRadius) {
        String text = count > 99 ? "\u221e" : String.valueOf(count);
        Bitmap result = Bitmap.createBitmap(ViewUtils.dimenToPixels(context, dimenWidth), ViewUtils.dimenToPixels(context, dimenHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize((float) ViewUtils.dimenToPixels(context, dimenTextSize));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int radius = ViewUtils.dimenToPixels(context, dimenRadius);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight()), (float) radius, (float) radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int padding = ViewUtils.dimenToPixels(context, dimenBorder);
        canvas.drawRoundRect(new RectF((float) padding, (float) padding, (float) (canvas.getWidth() - padding), (float) (canvas.getHeight() - padding)), (float) (radius - 1), (float) (radius - 1), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int x = canvas.getWidth() / 2;
        canvas.drawText(String.valueOf(text), (float) x, (float) ((int) (((float) (canvas.getHeight() / 2)) - ((paint.descent() + paint.ascent()) / 2.0f))), paint);
        return result;
    }

    public static List<String> parseJsonStringList(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                result.add(jsonArray.optString(i));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    public static String getNodeText(Node node) {
        StringBuffer sb = new StringBuffer();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == 3) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    public static void logScriptError(String script, String errorMsg, Throwable throwable) {
        String detail = script + "," + (throwable != null ? throwable.toString() : errorMsg);
        Timber.d("runScript: %s", new Object[]{detail});
    }

    public static String getClipboardText(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public static String md5Hex(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(b & 255);
                int padding = 2 - hex.length();
                while (padding > 0) {
                    sb.append(0);
                    padding--;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return Integer.toHexString(input.hashCode());
        }
    }

    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.data;
        }
        return 0;
    }

    public static String resolveUrl(String relative, String base) {
        if (base == null) {
            return null;
        }
        try {
            URL baseUrl = new URL(base);
            return new URL(baseUrl, relative).toURI().toString();
        } catch (Exception unused) {
            return null;
        }
    }

    public static String getStringArrayItem(Context context, int arrayResId, int index) {
        String[] values = null;
        try {
            values = context.getResources().getStringArray(arrayResId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (values == null || index < 0 || index >= values.length) {
            return "";
        }
        return values[index];
    }

    public static String fetchUrlText(String url) {
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[4096];
        HttpURLConnection connection = null;
        BomDetectingReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(createTrustAllSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new AllowAllHostnameVerifier());
            }
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            reader = new BomDetectingReader(connection.getInputStream(), connection.getContentEncoding());
            while (true) {
                int read = reader.reader.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                } else if (read > 0) {
                    result.append(buffer, 0, read);
                }
            }
            reader.reader.close();
            connection.disconnect();
            return result.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
            logScriptError(AppUtils.class.getName(), result.toString(), null);
            return null;
        } finally {
            if (reader != null) {
                closeQuietly(reader.reader);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    // '*' matches any run of characters, '\\' escapes the next pattern character
    public static boolean wildcardMatch(String pattern, int s, String target, int t) {
        int patternLen = pattern.length();
        int targetLen = target.length();
        int s2 = s;
        int t2 = t;
        while (true) {
            if (s2 == patternLen) {
                return t2 == targetLen;
            }
            char p = pattern.charAt(s2);
            if (p == '*') {
                int i = s2 + 1;
                if (i >= patternLen) {
                    return true;
                }
                for (; !wildcardMatch(pattern, i, target, t2); t2++) {
                    if (t2 == targetLen) {
                        return false;
                    }
                }
                return true;
            }
            if (t2 == targetLen) {
                return false;
            }
            if (p == '\\') {
                s2++;
                if (s2 >= patternLen) {
                    return false;
                }
                p = pattern.charAt(s2);
            }
            if (p != target.charAt(t2)) {
                return false;
            }
            s2++;
            t2++;
        }
    }

    public static String buildAppVersionInfo(Context context) {
        return String.format("App Version: %s(%s)\n", getVersionName(context), Integer.valueOf(getVersionCode(context)));
    }

    public static boolean matchesPattern(String pattern, String subject) {
        if (pattern.length() == 0) {
            return true;
        }
        String pattern2 = pattern.toLowerCase();
        String subject2 = subject.toLowerCase();
        boolean regex = (pattern2.length() >= 2 && pattern2.startsWith("/") && pattern2.endsWith("/")) ? true : false;
        if (regex) {
            return subject2.matches(new StringBuilder(".*").append(pattern2.substring(1, pattern2.length() - 1)).append(".*").toString());
        }
        return wildcardMatch(pattern2, 0, subject2, 0);
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    public static SSLSocketFactory createTrustAllSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new ValidatingTrustManager()}, new SecureRandom());
        return context.getSocketFactory();
    }

    public static final void handleCoroutineException(CoroutineContext coroutineContext, Throwable th) {
        CoroutineExceptionHandlerKt.handleCoroutineException(coroutineContext, th);
    }

    public static long parseLongSafe(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException unused) {
            return -1;
        }
    }

    public static boolean isTimestampedEntry(final byte[] entry) {
        return entry != null && entry.length > 15 && entry[13] == 45 && indexOfByte(entry, ' ') > 14;
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String fileName = null;
        String extension = null;
        if (!(contentDisposition == null || contentDisposition.isEmpty())) {
            int index = contentDisposition.indexOf("filename*=");
            if (index >= 0 || (index = contentDisposition.indexOf("filename")) >= 0) {
                String part = contentDisposition.substring(index);
                String part2 = part;
                while (true) {
                    int lastIndexOf = part2.lastIndexOf(59);
                    if (lastIndexOf <= 0) {
                        break;
                    }
                    part2 = part2.substring(0, lastIndexOf).trim();
                }
                int index2 = part2.indexOf(61);
                if (index2 > 0) {
                    part2 = part2.substring(index2 + 1).trim();
                    int index3 = part2.indexOf("''");
                    if (index3 > 0) {
                        part2 = part2.substring(index3 + 2).trim();
                    }
                    int index4 = part2.indexOf("' '");
                    if (index4 > 0) {
                        part2 = part2.substring(index4 + 3).trim();
                    }
                }
                if (!part2.isEmpty()) {
                    if (part2.charAt(0) == '\"' || part2.charAt(0) == '\'') {
                        part2 = part2.substring(1);
                    }
                    int length = part2.length();
                    while (true) {
                        int length2 = length - 1;
                        if (length2 < 0 || (part2.charAt(length2) != '\"' && part2.charAt(length2) != '\'')) {
                            break;
                        }
                        length = length2;
                    }
                    String fileName2 = part2.substring(0, length);
                    if (!fileName2.isEmpty()) {
                        if (fileName2.indexOf(37) > 0) {
                            fileName = urlDecodeSafe(fileName2);
                        } else {
                            fileName = fileName2;
                        }
                    }
                }
            }
        }
        String fileName3 = fileName;
        if (fileName3 == null) {
            String decoded = urlDecodeSafe(url);
            if (decoded != null) {
                int pos = decoded.indexOf(63);
                if (pos > 0) {
                    decoded = decoded.substring(0, pos);
                }
                if (!decoded.endsWith("/")) {
                    int pos2 = decoded.lastIndexOf(47) + 1;
                    if (pos2 > 0) {
                        fileName3 = decoded.substring(pos2);
                    }
                }
            }
        }
        if (fileName3 == null) {
            fileName3 = "downloadfile";
        }
        int lastIndexOf2 = fileName3.lastIndexOf(46);
        if (lastIndexOf2 < 0) {
            if (mimeType != null) {
                String extension2 = MimeTypes.getExtension(mimeType);
                if (extension2 != null) {
                    extension = "." + extension2;
                } else if (mimeType.startsWith("image/")) {
                    extension = ".png";
                }
            }
            if (extension == null) {
                extension = ".bin";
            }
        } else {
            String ext = fileName3.substring(lastIndexOf2);
            fileName3 = fileName3.substring(0, lastIndexOf2);
            if (!(MimeTypes.indexOfExtension(ext.substring(1)) >= 0) && mimeType != null) {
                String extension3 = MimeTypes.getExtension(mimeType);
                if (!(extension3 == null || "bin".equalsIgnoreCase(extension3) || extension3.equalsIgnoreCase(ext.substring(1)))) {
                    ext = "." + extension3;
                }
            }
            extension = ext;
        }
        String baseName = fileName3.contains("%") ? urlDecodeSafe(fileName3) : fileName3;
        return baseName.replace(File.separatorChar, '_') + extension;
    }

    public static boolean isInPipMode(Activity activity) {
        if (hasPipFeature(activity)) {
            return activity.isInPictureInPictureMode();
        }
        return false;
    }

    public static List<HistoryItem> parseBookmarks(InputStream input) {
        if (input == null) {
            return null;
        }
        ArrayList<HistoryItem> result = new ArrayList<>();
        String folder = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, Constants.utf8));
            String line = null;
            int order = 0;
            long timestamp = System.currentTimeMillis() / 1000;
            while (true) {
                String rawLine = reader.readLine();
                line = rawLine;
                if (rawLine == null) {
                    break;
                }
                String trimmed = line.trim();
                line = trimmed;
                if (!trimmed.isEmpty()) {
                    if ((line.startsWith("<dt><h3") && line.endsWith("</h3>")) || (line.startsWith("<DT><H3") && line.endsWith("</H3>"))) {
                        int start = line.indexOf(62, 7);
                        if (start >= 0) {
                            int start2 = start + 1;
                            int end = line.indexOf("</", start2);
                            if (end >= start2) {
                                folder = unescapeHtml(line.substring(start2, end));
                                order = 0;
                            }
                        }
                    } else if (!line.startsWith("</DL>") && !line.startsWith("</dl>") && (line.startsWith("<dt><a") || line.startsWith("<DT><A"))) {
                        int pos1 = line.indexOf("href=\"", 6);
                        if (pos1 < 0) {
                            pos1 = line.indexOf("HREF=\"", 6);
                        }
                        if (pos1 >= 0) {
                            int pos2 = pos1 + 6;
                            int pos3 = line.indexOf(34, pos2);
                            if (pos3 > pos2) {
                                String url = unescapeHtml(line.substring(pos2, pos3));
                                int pos4 = line.indexOf("\">", pos3);
                                if (pos4 < 0) {
                                    pos4 = line.indexOf(" >", pos3);
                                }
                                if (pos4 >= 0) {
                                    int pos5 = pos4 + 2;
                                    int pos6 = line.indexOf("</", pos5);
                                    if (pos6 >= pos5) {
                                        String title = unescapeHtml(line.substring(pos5, pos6));
                                        HistoryItem item = new HistoryItem(null, null);
                                        item.title = title;
                                        item.url = url;
                                        item.folder = folder;
                                        item.order = order;
                                        long timestamp2 = timestamp;
                                        item.createdAt = timestamp2;
                                        item.updatedAt = timestamp2;
                                        timestamp += 1;
                                        result.add(item);
                                        order++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            reader.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    private static String unescapeHtml(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
    }

    public static boolean writeDataUriTo(String dataUri, OutputSink handler) {
        if (isDataUri(dataUri) && handler != null) {
            int comma = dataUri.indexOf(44);
            if (comma >= 0) {
                int end = dataUri.length();
                boolean isBase64 = dataUri.indexOf(";base64") > 0;
                int start = comma + 1;
                while (start < end && dataUri.charAt(start) == ' ') {
                    start++;
                }
                int end2 = end;
                while (end2 > 0 && dataUri.charAt(end2 - 1) == ' ') {
                    end2--;
                }
                int[] consumed = new int[1];
                int pos = start;
                while (pos < end2) {
                    int nextPos = pos + 1024;
                    try {
                        byte[] bytes = decodeDataPayload(dataUri.substring(pos, Math.min(end2, nextPos)), isBase64, consumed);
                        if (consumed[0] == 0) {
                            return true;
                        }
                        pos += consumed[0];
                        handler.write(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static boolean hasPipFeature(Context context) {
        return context.getPackageManager().hasSystemFeature("android.software.picture_in_picture") && Build.VERSION.SDK_INT >= 24;
    }

    public static void animateSlideIn(View view, int direction) {
        if (view != null) {
            ObjectAnimator slide;
            switch (direction) {
                case 3:
                    slide = ObjectAnimator.ofFloat(view, "translationY", -120.0f, 0.0f);
                    break;
                case 5:
                    slide = ObjectAnimator.ofFloat(view, "translationY", 120.0f, 0.0f);
                    break;
                case 7:
                    slide = ObjectAnimator.ofFloat(view, "translationX", -120.0f, 0.0f);
                    break;
                case 9:
                    slide = ObjectAnimator.ofFloat(view, "translationX", 120.0f, 0.0f);
                    break;
                default:
                    slide = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                    break;
            }
            slide.setDuration(150);
            slide.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
            view.setVisibility(View.VISIBLE);
            slide.start();
        }
    }

    public static byte[] decodeDataPayload(String dataUri, boolean isBase64, int[] consumedLenOut) {
        if (dataUri == null || dataUri.isEmpty()) {
            return new byte[0];
        }
        int len = dataUri.length();
        int idx = dataUri.lastIndexOf(37);
        if (idx > 0) {
            for (; idx >= 1 && dataUri.charAt(idx - 1) == '%'; idx--) {
            }
            if (idx == 0) {
                idx = -1;
            }
            if (idx > 0) {
                len -= dataUri.length() - idx;
                dataUri = dataUri.substring(0, idx);
            }
        }
        if (dataUri.indexOf(37) >= 0) {
            try {
                String decoded = URLDecoder.decode(dataUri, "UTF-8");
                if (isBase64) {
                    decoded = decoded.replace(" ", "+").replace("\r\n", "").replace("\n", "");
                }
                dataUri = decoded;
            } catch (Exception e1) {
            }
        }
        byte[] result = new byte[0];
        int retry = Math.min(dataUri.length() - 4, 12);
        if (isBase64) {
            do {
                try {
                    result = Base64.decode(dataUri, 0);
                    retry = 0;
                } catch (IllegalArgumentException e) {
                    retry--;
                    len--;
                    dataUri = dataUri.substring(0, dataUri.length() - 1);
                }
            } while (retry > 0);
        } else {
            try {
                result = dataUri.getBytes("UTF-8");
            } catch (UnsupportedEncodingException unused) {
            }
        }
        if (consumedLenOut != null && consumedLenOut.length > 0) {
            consumedLenOut[0] = len;
        }
        return result;
    }

    // Entry layout: 13-digit millisecond timestamp, '-', lifetime in seconds, ' '
    public static boolean isExpired(byte[] data) {
        String[] tsChunks;
        if (isTimestampedEntry(data)) {
            byte[] _tsData = copyBytes(data, 0, 13);
            String ts = new String(_tsData);
            int idx = indexOfByte(data, ' ');
            byte[] _versionData = copyBytes(data, 14, idx);
            String version = new String(_versionData);
            tsChunks = new String[]{ts, version};
        } else {
            tsChunks = null;
        }
        if (tsChunks != null && tsChunks.length == 2) {
            String ts = tsChunks[0];
            while (ts.startsWith("0")) {
                ts = ts.substring(1, ts.length());
            }
            long timestamp = Long.valueOf(ts).longValue();
            long cacheSeconds = Long.valueOf(tsChunks[1]).longValue();
            long now = System.currentTimeMillis();
            if (now > cacheSeconds * 1000 + timestamp) {
                return true;
            }
        }
        return false;
    }

    public static void showViewAnimated(View view, int animType, boolean show) {
        if (view != null) {
            if (show ? view.getVisibility() != View.VISIBLE : view.getVisibility() == View.INVISIBLE) {
                animateSlideIn(view, animType);
            }
        }
    }

    public static void startServiceSafely(Context context, Intent serviceIntent) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (IllegalStateException ex) {
            Timber.d(ex);
        }
    }

    public static final void addSuppressedSafely(Throwable th, Throwable th2) {
        if (th != th2) {
            ExceptionsKt.addSuppressed(th, th2);
        }
    }

    public static int indexOfByte(byte[] array, char target) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    public static void scrollWebView(WebView webView, int direction) {
        if (!(webView == null || webView.getContext() == null)) {
            float density = webView.getContext().getResources().getDisplayMetrics().density;
            int height = webView.getMeasuredHeight();
            int offset = webView.getScrollY();
            int delta;
            switch (direction) {
                case 1:
                    delta = ((int) (((float) webView.getContentHeight()) * density)) - offset;
                    break;
                case 2:
                    delta = -Math.min((height / 5) * 4, offset);
                    break;
                case 3:
                    delta = Math.min((height / 5) * 4, (int) (((float) webView.getContentHeight()) * density - height - offset));
                    break;
                default:
                    delta = -offset;
                    break;
            }
            if (delta != 0) {
                ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", new int[]{offset, offset + delta});
                animator.setDuration((long) (Math.min(1.0f, ((float) Math.abs(delta)) / 3000.0f) * 400.0f + 100.0f));
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setAutoCancel(true);
                animator.start();
            }
        }
    }

    public static Element appendElement(Document root, Element parent, String tag, Object value, String namespace) {
        Element element = namespace != null ? root.createElementNS(namespace, tag) : root.createElement(tag);
        if (value != null) {
            element.appendChild(root.createTextNode(value.toString()));
        }
        parent.appendChild(element);
        return element;
    }

    public static final <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static boolean containsOnlyAllowed(String text, int filterFlags, int[] customAllowedChars) {
        if (text == null) {
            return false;
        }
        int length = text.length();
        if (length <= 0) {
            return false;
        }
        if (filterFlags == 0 && (customAllowedChars == null || customAllowedChars.length == 0)) {
            return false;
        }
        int[] extraChars = null;
        if (customAllowedChars != null && customAllowedChars.length > 0) {
            if (filterFlags == 0) {
                extraChars = Arrays.copyOf(customAllowedChars, customAllowedChars.length);
            } else {
                int[] tmp = new int[customAllowedChars.length];
                int tmpIdx = 0;
                for (int ch : customAllowedChars) {
                    if (!isCharInClass(ch, filterFlags)) {
                        tmp[tmpIdx] = ch;
                        tmpIdx++;
                    }
                }
                if (tmpIdx > 0) {
                    extraChars = Arrays.copyOf(tmp, tmpIdx);
                    if (tmpIdx > 1) {
                        Arrays.sort(extraChars);
                    }
                }
            }
        }
        int i2 = 0;
        while (i2 < length) {
            int cp = Character.codePointAt(text, i2);
            if (!isCharInClass(cp, filterFlags) && (extraChars == null || Arrays.binarySearch(extraChars, cp) < 0)) {
                return false;
            }
            i2 += Character.charCount(cp);
        }
        return true;
    }

    public static Element appendElementIfNotNull(Document doc, Element parent, String tagName, Object value, String uri) {
        if (value == null) {
            return parent;
        }
        return appendElement(doc, parent, tagName, value, uri);
    }

    public static DisposableHandle invokeWithDefaults(Job job, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object unused) {
        return job.invokeOnCompletion((mask & 1) != 0 ? false : onCancelling, (mask & 2) != 0 ? true : invokeImmediately, handler);
    }

    public static boolean isAllowed(String text, int filterFlags) {
        return containsOnlyAllowed(text, filterFlags, null);
    }

    public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        return SequencesKt.asSequence(iterator);
    }

    public static boolean isUnknownStatusCode(int statusCode) {
        return statusCode > 0 && statusCode < 100 && !isPausedStatus(statusCode);
    }

    public static void closeQuietly(Closeable target) {
        if (target == null) {
            return;
        }
        try {
            target.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String toPinyin(String hanzi, String separator) {
        if (hanzi == null || hanzi.length() == 0) {
            return hanzi;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < hanzi.length(); i++) {
            char ch = hanzi.charAt(i);
            String[] pinyins = null;
            if ('\u4e00' <= ch && ch <= '\u9fa5') {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                }
            }
            boolean isChinese = (pinyins != null && pinyins.length > 0) || '\u3007' == ch;
            if (isChinese) {
                result.append(ch == '\u3007' ? "LING" : pinyins[0]);
            } else {
                result.append(String.valueOf(ch));
            }
            if (i != hanzi.length() - 1) {
                result.append(separator);
            }
        }
        return result.toString();
    }

    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultValue) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultValue;
    }

    public static boolean isInformationalOrSuccess(int statusCode) {
        return isInformationalCode(statusCode) || isSuccessCode(statusCode);
    }

    public static Object[] copyRange(Object[] src, Object[] dst, int startInclusive, int from, int endExclusive, int direction) {
        if ((direction & 2) != 0) {
            startInclusive = 0;
        }
        if ((direction & 4) != 0) {
            from = 0;
        }
        if ((direction & 8) != 0) {
            endExclusive = src.length;
        }
        System.arraycopy(src, from, dst, startInclusive, endExclusive - from);
        return dst;
    }

    public static short lookupPinyinCode(byte[] flags, byte[] codes, int index) {
        int flagIdx = index % 8;
        short result = (short) (codes[index] & 255);
        if ((flags[index / 8] & (1 << flagIdx)) != 0) {
            result = (short) (result | 256);
        }
        return result;
    }

    public static byte[] copyBytes(byte[] source, int from, int to) {
        int remaining = to - from;
        if (remaining < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        }
        byte[] result = new byte[remaining];
        System.arraycopy(source, from, result, 0, Math.min(source.length - from, remaining));
        return result;
    }

    public static void copyResourceToClipboard(Context context, String text, int labelResId) {
        copyToClipboard(context, text, context.getString(labelResId));
    }

    public static String formatDuration(Long millis) {
        if (millis == null || millis < 0) {
            return "00:00";
        }
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        String result = "";
        if (hours > 0) {
            result = result + (hours < 10 ? "0" + hours : Long.valueOf(hours)) + ":";
        }
        return ((result + (minutes < 10 ? "0" + minutes : Long.valueOf(minutes)) + ":") + (secs < 10 ? "0" + secs : Long.valueOf(secs)));
    }

    public static void copyToClipboard(Context context, String text, String toastMessage) {
        if (text == null) {
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text.trim());
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        if (sdkVersion < 33 && toastMessage != null && !toastMessage.isEmpty()) {
            showDialogOnUiThread(context, toastMessage, null, null);
        }
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static Buffers createRangeTask(Buffers.Type range, int startIndex, Buffers.Type range2, int limit, Buffers.Type range3, int fence) {
        if (fence >= 0) {
            return new PooledBuffers(range, startIndex, range2, limit, range3, fence);
        }
        return new ThreadLocalBuffers(range, startIndex, range2, limit, range3);
    }

    public static int updateTaskUri(Context context, DownloadTask task, String fallbackDir) {
        if (task == null || isNullOrEmpty(task.path) || isNullOrEmpty(task.name)) {
            return 2;
        }
        if (BrowserUtils.fileExists(context, task.fileUri)) {
            return 0;
        }
        Uri uri = BrowserUtils.createFileUri(context, task.path, task.name, task.mimeType);
        String name = BrowserUtils.getFileName(context, uri);
        if ((uri == null || isNullOrEmpty(name)) && fallbackDir != null && !fallbackDir.equals(task.path)) {
            uri = BrowserUtils.createFileUri(context, fallbackDir, task.name, task.mimeType);
            name = BrowserUtils.getFileName(context, uri);
            if (uri != null && !isNullOrEmpty(name)) {
                task.path = fallbackDir;
            }
        }
        if (uri == null || isNullOrEmpty(name)) {
            return 3;
        }
        if (uri.getPath() != null) {
            if (BrowserUtils.isFileUri(uri)) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e4) {
                        Timber.w(e4);
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                OutputStream stream = BrowserUtils.openOutputStream(context, uri);
                if (stream != null) {
                    closeQuietly(stream);
                }
            }
        }
        task.setFileUri(uri);
        task.name = name;
        Timber.d("update task, new uri: %s, new name: %s", new Object[]{uri, name});
        return 1;
    }

    public static boolean isChineseLocale() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static String serializeNode(Node node, Set<String> declaredPrefixes, String parentDefaultNs) {
        StringBuilder result = new StringBuilder();
        if (node == null) {
            return "";
        }
        if (node instanceof Element) {
            boolean onlyAttributes;
            Element element = (Element) node;
            result.append("<").append(element.getNodeName());
            Map<String, String> prefixesToBind = new HashMap<>();
            if (element.getPrefix() != null && !declaredPrefixes.contains(element.getPrefix())) {
                prefixesToBind.put(element.getPrefix(), element.getNamespaceURI());
            }
            if (element.hasAttributes()) {
                NamedNodeMap attrs = element.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node attr = attrs.item(i);
                    if (!attr.getNodeName().startsWith("xmlns")) {
                        if (attr.getPrefix() != null && !declaredPrefixes.contains(attr.getPrefix())) {
                            prefixesToBind.put(attr.getPrefix(), attr.getNamespaceURI());
                        }
                        result.append(" ").append(attr.getNodeName()).append("=\"").append(escapeXml(attr.getNodeValue(), true)).append("\"");
                    }
                }
            }
            if (parentDefaultNs != null && !prefixesToBind.containsValue(parentDefaultNs) && !parentDefaultNs.equals(element.getParentNode().getNamespaceURI())) {
                result.append(" xmlns=\"").append(parentDefaultNs).append("\"");
            }
            for (Map.Entry<String, String> entry : prefixesToBind.entrySet()) {
                result.append(" xmlns:").append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
                declaredPrefixes.add(entry.getKey());
            }
            NodeList children = element.getChildNodes();
            int i2 = 0;
            while (true) {
                if (i2 >= children.getLength()) {
                    onlyAttributes = true;
                    break;
                } else if (children.item(i2).getNodeType() != Node.ATTRIBUTE_NODE) {
                    onlyAttributes = false;
                    break;
                } else {
                    i2++;
                }
            }
            if (onlyAttributes) {
                result.append("/>");
            } else {
                result.append(">");
                for (int i3 = 0; i3 < children.getLength(); i3++) {
                    result.append(serializeNode(children.item(i3), declaredPrefixes, children.item(i3).getNamespaceURI()));
                }
                result.append("</").append(element.getNodeName()).append(">");
            }
            for (String prefix : prefixesToBind.keySet()) {
                declaredPrefixes.remove(prefix);
            }
        } else if (node.getNodeValue() != null) {
            result.append(escapeXml(node.getNodeValue(), node instanceof Attr));
        }
        return result.toString();
    }

    public static final Object toFailureResult(Throwable th) {
        return ResultKt.createFailure(th);
    }

    public static boolean isChinaLocale(Context context) {
        Locale locale = getCurrentLocale(context);
        return locale != null && locale.getCountry().equals("CN");
    }

    public static void reportError(Throwable error) {
        RxJavaPlugins.onError(error);
    }

    public static Bitmap decodeSampledBitmap(String filePath, int targetWidth, int targetHeight) {
        if (filePath == null || filePath.isEmpty() || targetHeight <= 0 || targetWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        if (decoded == null) {
            return null;
        }
        return centerCropBitmap(decoded, targetWidth, targetHeight);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    public static Runnable requireRunnable(Runnable task) {
        return Objects.requireNonNull(task, "run is null");
    }

    public static String urlDecodeSafe(String text) {
        if (!(text == null || text.isEmpty())) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception ignored) {
            }
        }
        return text;
    }

    public static boolean isRtlLayout(Context context) {
        Locale locale = getCurrentLocale(context);
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1;
    }

    public static void animateHide(View view, int direction, boolean setGone) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ObjectAnimator anim;
            switch (direction) {
                case 3:
                    anim = ObjectAnimator.ofFloat(view, "translationY", 0.0f, -120.0f);
                    break;
                case 5:
                    anim = ObjectAnimator.ofFloat(view, "translationY", 0.0f, 120.0f);
                    break;
                case 7:
                    anim = ObjectAnimator.ofFloat(view, "translationX", 0.0f, -120.0f);
                    break;
                case 9:
                    anim = ObjectAnimator.ofFloat(view, "translationX", 0.0f, 120.0f);
                    break;
                default:
                    anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                    break;
            }
            anim.setDuration(150);
            anim.setInterpolator(PathInterpolatorCompat.create(0.2f, 0.2f, 0.8f, 0.8f));
            anim.addListener(new VisibilityAnimatorListener(view, setGone));
            anim.start();
        }
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.setTag(null);
            webView.clearHistory();
            webView.clearCache(false);
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static boolean isDataUri(String uri) {
        return uri != null && uri.startsWith("data:");
    }

    public static CoroutineContext mergeCoroutineContext(CoroutineContext ctx, CoroutineContext extra) {
        if (extra == EmptyCoroutineContext.INSTANCE) {
            return ctx;
        }
        return ctx.plus(extra);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static final <T> List<T> singletonListOf(T value) {
        List<T> singleton = Collections.singletonList(value);
        return singleton;
    }

    public static final <T> Object unwrapCompletion(Object obj, Continuation<? super T> continuation) {
        return CompletionStateKt.recoverResult(obj, continuation);
    }

    public static void replaceFragment(Fragment fragment, int containerId, Class<? extends Fragment> clazz, Bundle args, String tag) {
        if (fragment != null && !fragment.isStateSaved()) {
            FragmentManager fm = fragment.getParentFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(R.animator.g, R.animator.k, R.animator.l, R.animator.m);
            transaction.add(containerId, clazz, args, tag);
            transaction.hide(fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public static Collection<? extends CRL> loadCrls(String crlPath) throws IOException, CRLException, CertificateException {
        InputStream in = null;
        Collection<? extends CRL> crls = null;
        if (crlPath != null) {
            try {
                in = Resource.newResource(crlPath).getInputStream();
                crls = CertificateFactory.getInstance("X.509").generateCRLs(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return crls;
    }

    public static Bitmap centerCropBitmap(Bitmap source, int targetWidth, int targetHeight) {
        if (source.isRecycled() || targetHeight <= 0 || targetWidth <= 0) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        if (h <= 0 || w <= 0) {
            return null;
        }
        float targetRatio = ((float) targetWidth) / ((float) targetHeight);
        Bitmap cropped;
        if (((float) w) / ((float) h) > targetRatio) {
            int cropW = Math.min((int) (((float) h) * targetRatio), w);
            cropped = Bitmap.createBitmap(source, (w - cropW) / 2, 0, cropW, h);
            if (h <= targetHeight) {
                return cropped;
            }
        } else {
            int cropH = Math.min((int) (((float) w) / targetRatio), h);
            cropped = Bitmap.createBitmap(source, 0, (h - cropH) / 2, w, cropH);
            if (w <= targetWidth) {
                return cropped;
            }
        }
        return Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
    }

    public static void replaceFragmentInContainer(FragmentActivity activity, Class<? extends Fragment> clazz, Bundle args, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.fragment_container, clazz, args, tag);
        transaction.commit();
    }

    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0 || (height <= reqHeight && width <= reqWidth)) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        int inSampleSize = 1;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void resumeDownload(Context context, long downloadId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("pridelin.blink.receiver.DownloadReceiver.RESUME");
        intent.putExtra("id", downloadId);
        startServiceSafely(context, intent);
    }

    public static String documentToString(Document document) {
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"" + "yes" + "\"?>");
        return result.append(serializeNode(document.getDocumentElement(), new HashSet<>(), document.getDocumentElement().getNamespaceURI())).toString();
    }

    public static void restartApp(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = System.currentTimeMillis() + 1000;
        Intent intent = new Intent(context, MainFrameActivity.class);
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 168888, intent, pendingFlags);
        alarmManager.set(AlarmManager.RTC, triggerAt, pending);
        System.exit(0);
    }

    public static void tintWithAccent(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        tintImage(imageView, resolveThemeAttr(imageView.getContext(), R.attr.a2));
    }

    public static int dpToPxOrZero(Context context, float dp) {
        if (dp == 0.0f) {
            return 0;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean hasStoragePermission(Fragment fragment, int i) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 29) {
            return true;
        }
        if (sdk >= 26) {
            if (i == 0) {
                return requestPermissions(fragment, "android.permission.READ_EXTERNAL_STORAGE");
            }
            if (i != 1) {
                return requestPermissions(fragment, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            }
            return requestPermissions(fragment, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return requestPermissions(fragment, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void tintImage(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static String escapeXml(String xml, boolean escapeQuotes) {
        String escaped = xml.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        return escapeQuotes ? escaped.replaceAll("'", "&apos;").replaceAll("\"", "&quot;") : escaped;
    }

    public static boolean requestPermissions(Fragment fragment, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> requestNeeded = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (fragment.requireContext().checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestNeeded.add(permissions[i]);
                }
            }
            if (requestNeeded.size() > 0) {
                String[] newArr = requestNeeded.toArray(new String[0]);
                // 111 is the request code checked in handlePermissionResult
                fragment.requestPermissions(newArr, 111);
            }
            if (requestNeeded.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public static void setImageWithTitle(ImageView imageView, int defaultId, int titleId) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(getIconDrawable(imageView.getContext(), defaultId, imageView.getContext().getString(titleId)));
    }

    public static final boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upper1 = Character.toUpperCase(first);
        char upper2 = Character.toUpperCase(second);
        return upper1 == upper2 || Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
    }

    public static boolean handlePermissionResult(Context context, int requestCode, int[] grantResults) {
        if (requestCode != 111) {
            return false;
        }
        boolean denied = true;
        boolean empty = grantResults.length == 0;
        int length = grantResults.length;
        int g = 0;
        while (true) {
            if (g >= length) {
                denied = empty;
                break;
            } else if (grantResults[g] != 0) {
                break;
            } else {
                g++;
            }
        }
        if (denied) {
            new Snackbar((Activity) context, R.string.cl, android.R.string.ok, new OpenAppSettingsAction(context)).show();
        }
        return denied;
    }

    public static void showToast(Context context, int msgResId) {
        // ModeResultCallback passes null and -1 when it has shown its message already.
        if (context == null || msgResId == -1) {
            return;
        }
        showDialogOnUiThread(context, context.getString(msgResId), null, null);
    }

    public static void evaluateJs(WebView webView, String js) {
        if (!(js == null || js.isEmpty() || webView == null)) {
            try {
                webView.evaluateJavascript(js, null);
            } catch (Exception e) {
            }
        }
    }

    public static void hideKeyboardFrom(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showPlainConfirmDialog(Context context, String title, String message, DialogBuilder.ResultCallback callback) {
        DialogBuilder dialogBuilder = DialogBuilder.create(context);
        DialogBuilder.Params builder = dialogBuilder.params;
        builder.title = title;
        builder.message = message;
        dialogBuilder.setPositiveButton(android.R.string.ok, callback);
        dialogBuilder.show();
    }

    public static boolean isCharInClass(int cp, int filterFlags) {
        if (filterFlags == 0) {
            return false;
        }
        if ((filterFlags & 1) != 0) {
            if (cp >= 65) {
                if (cp <= 90) {
                    return true;
                }
            }
        }
        if ((filterFlags & 2) != 0) {
            if (cp >= 97) {
                if (cp <= 122) {
                    return true;
                }
            }
        }
        if ((filterFlags & 4) != 0) {
            if (cp >= 48) {
                if (cp <= 57) {
                    return true;
                }
            }
        }
        if ((filterFlags & 8) != 0) {
            return (cp >= 48 && cp <= 57) || (cp >= 97 && cp <= 102) || (cp >= 65 && cp <= 70);
        }
        return false;
    }

    public static boolean isInformationalCode(int code) {
        return code >= 100 && code < 200;
    }

    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    public static boolean isPausedStatus(int status) {
        return status == 80;
    }

    public static final int growCapacity(int currentCapacity) {
        if (currentCapacity < 0) {
            return currentCapacity;
        }
        if (currentCapacity < 3) {
            return currentCapacity + 1;
        }
        if (currentCapacity < 1073741824) {
            return (int) ((((float) currentCapacity) / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static boolean isWaitingForNetworkStatus(int status) {
        return status == 95;
    }

    /**
     * A URL too big or too short-lived to keep in the downloads database (a data: URL); the
     * downloader holds it in memory instead.
     */
    public static boolean isTransientUrl(String url) {
        return isDataUri(url);
    }

    /**
     * Scrolls a page for the keys: 0/1 up/down by most of a screen (volume keys), 2/3 a whole
     * page up/down (PageUp/PageDown). A null view does nothing.
     */
    public static void scrollPage(View view, int mode) {
        if (view == null) {
            return;
        }
        if (mode >= 2 && view instanceof WebView) {
            if (mode == 2) {
                ((WebView) view).pageUp(false);
            } else {
                ((WebView) view).pageDown(false);
            }
            return;
        }
        int step = mode >= 2 ? view.getHeight() : view.getHeight() * 9 / 10;
        view.scrollBy(0, (mode % 2 == 0) ? -step : step);
    }

    /** The screen is in landscape now. */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
