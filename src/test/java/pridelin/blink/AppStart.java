package pridelin.blink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.crash.CrashLooper;
import app.dialog.DialogBuilder;

/** Starts the app as Android would: the manifest's launcher activity, or the VIEW handler for a URL. */
public final class AppStart {
    private AppStart() {
    }

    /** Taps entry i of the list of the dialog on screen. */
    public static void pick(int i) {
        ListView list = DialogBuilder.instance.contentView.findViewById(R.id.cq);
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the OK button of the dialog on screen. */
    public static void ok() {
        DialogBuilder.instance.contentView.findViewById(R.id.en).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app (a VIEW intent when url is given) and follows each activity it starts. */
    public static Activity launch(String url) throws ClassNotFoundException {
        dropCrashLooper();
        // A new process: FileProvider's cache of its roots holds an earlier test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = url == null || url.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = start(Class.forName(name), intent);
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        return activity;
    }

    /**
     * BrowserApplication posts a CrashLooper, which re-enters the main looper for good so that an
     * uncaught error doesn't end the app. Here the main thread is the test's own and must come
     * back, so that one message is taken off the queue before anything runs it.
     */
    private static void dropCrashLooper() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() instanceof CrashLooper) {
                m.getTarget().removeCallbacks(m.getCallback());
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> type, Intent intent) {
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the screen shows: the activity, the fragments on top and the texts of their views. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                describe(fragment, "  ", out);
            }
        }
        View root = activity.getWindow().getDecorView();
        texts(root, out);
        return out.toString();
    }

    private static void describe(Fragment fragment, String indent, StringBuilder out) {
        out.append(indent).append(fragment.getClass().getName())
                .append(fragment.isVisible() ? "" : " (hidden)").append('\n');
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            describe(child, indent + "  ", out);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  \"").append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
