/*
 * Collects dialog settings through chained setters into a Params object, then inflates a shared
 * layout and fills in whichever title, message, list, custom view, check box and buttons were set.
 * It shows the result either centered (show) or placed next to an anchor view or screen point
 * (showAnchored, showAtOffset, showAtLocation). The screen or container size captured in the
 * constructor sets the width and height limits for both ways of showing. The dialog is built on
 * the first show call and kept in the dialog field, so setters must run before that call and later
 * calls only show it again. Button and list listeners read the user's input through collectResult
 * and close the dialog through dismiss, while a static instance field holds the latest builder
 * until its Activity is destroyed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.player.controls.SwipeBackLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pridelin.blink.R;

/**
 * Fluent builder: every setter returns this so calls can be chained before one of the show
 * methods.
 */
public class DialogBuilder {
    
    /**
     * One row for setItems: index is the value the caller ties to the row and label is its text.
     * setItems(String[]) uses the array position as index.
     */
    public static class ListItem {
        public int index;
        public String label;
        
        public ListItem(int index, String label) {
            this.index = index;
            this.label = label;
        }
    }
    
    /**
     * Receives the clicked view and a fresh Result, built by collectResult at the moment of the
     * click.
     */
    public interface ResultCallback {
        void onResult(View v, Result result);
    }
    
    /**
     * Snapshot of user input. selected stays null unless the list adapter is a CheckListAdapter,
     * edits stays null unless edit fields were added, and checked is false when no check box state
     * was set.
     */
    public static class Result {
        public int[] selected; // selected  index
        public String[] edits; // edit content
        public boolean checked; // check box status
        
        @Override
        public String toString() {
            return "Result{" + "selected=" + Arrays.toString(selected) + ", checked=" + checked + ", edit=" + Arrays.toString(edits) + '}';
        }
    }
    
    /**
     * Everything the builder has been told so far. buildDialog and the show methods read it, and
     * CheckedChangeListener keeps updating the check box state after the dialog is shown.
     */
    public static class Params {
        public Context context;
        /**
         * When true, the positive button refuses to act until the check box is ticked (see
         * PositiveClickListener).
         */
        public boolean cancelOnTouch = false;
        
        public String title;
        public CharSequence message;
        public ResultCallback positiveListener;
        public View.OnClickListener negativeListener;
        public View.OnClickListener neutralListener;
        public String positiveText;
        public String negativeText;
        public String neutralText;
        
        public ListAdapter adapter;
        public AdapterView.OnItemClickListener itemClickListener;
        public AdapterView.OnItemLongClickListener itemLongClickListener;
        public String checkBoxText;
        /**
         * Three states: null shows only the check box label, while true or false also shows the
         * check box itself with that initial state.
         */
        public Boolean checked;
        public View customView;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Set by addEditText. It makes collectResult gather EditText contents and widens the width
         * budget in both show paths.
         */
        public boolean editMode;
        public boolean cancelable = true;
        /**
         * Read only by show(), and there only while cancelable is true.
         */
        public boolean canceledOnOutside = true;
        /**
         * When true, buildDialog wraps the content in a SwipeBackLayout so the dialog can be
         * swiped away. setCancelable2(false) clears it.
         */
        public boolean shadow = true;
        /**
         * A positive value fixes the dialog width in pixels; zero or less lets the show methods
         * compute it.
         */
        public int width = 0;
    }

    /**
     * Built on the first show call and reused afterwards; null until then.
     */
    public Dialog dialog;

    public Params params;
    /**
     * Height and width in pixels of the fragment container when the Activity has one, otherwise of
     * the display.
     */
    public final int screenHeight;
    public final int screenWidth;
    /**
     * Root of the layout inflated by buildDialog. PositiveClickListener and ShadowProgressListener
     * look up and post to views through it.
     */
    public View contentView;
    /**
     * Screen y of the fragment container's top, or the status bar height when there is no
     * container. showAnchored subtracts it from the anchor's vertical offset.
     */
    public final int fragmentContentHeightOffset;
    /**
     * Holds the builder from the latest create() call until its Activity is destroyed; each call
     * replaces it.
     */
    public static DialogBuilder instance;
    
    /**
     * The context must be an Activity, because it is cast to look up the fragment container. If
     * the container exists, its current size and on-screen top are used; otherwise the display
     * metrics and the status bar height are used. The size fields are final, so a builder keeps
     * the sizes from the moment it was constructed.
     */
    public DialogBuilder(Context context) {
        params = new Params();
        params.context = context;
        View fragmentContentView = ((Activity) context).findViewById(R.id.fragment_container);
        int contentTop;
        if (fragmentContentView != null) {
            screenHeight = fragmentContentView.getHeight();
            screenWidth = fragmentContentView.getWidth();
            int[] location = new int[2];
            fragmentContentView.getLocationOnScreen(location);
            contentTop = location[1];
        } else {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            contentTop = app.ui.util.UiUtils.getStatusBarHeight(context);
        }
        fragmentContentHeightOffset = contentTop;
    }
    
    /**
     * The context must be an Activity that is also a LifecycleOwner. Each call replaces the static
     * instance, even for the same Activity. The destroy observer is added only when there was no
     * previous instance or the previous one was tied to another context.
     */
    public static DialogBuilder create(Context context) {
        // A builder of the same Activity already registered its destroy callback.
        boolean registered = instance != null && instance.params.context == context;
        instance = new DialogBuilder(context);
        if (!registered) {
            clearOnDestroy((Activity) context);
        }
        return instance;
    }

    /**
     * Clears instance when the Activity is destroyed, but only if instance still belongs to that
     * Activity, so a builder created for another Activity in the meantime is kept.
     */
    private static void clearOnDestroy(final Activity activity) {
        ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                if (instance != null && instance.params.context == activity) {
                    instance = null;
                }
            }
        });
    }

    public DialogBuilder setMessage(@StringRes int resId) {
        params.message = params.context.getString(resId);
        return this;
    }

    public DialogBuilder setCheckBox(@StringRes int checkBoxText, boolean checked) {
        params.checkBoxText = params.context.getString(checkBoxText);
        params.checked = checked;
        return this;
    }

    /**
     * A non-cancelable dialog also loses the swipe wrapper, because shadow is cleared. Passing
     * true later does not turn shadow back on.
     */
    public DialogBuilder setCancelable2(boolean cancelable) {
        params.cancelable = cancelable;
        if (!params.cancelable) params.shadow = false;
        return this;
    }
    
    /**
     * Finds a field added by addEditText by its id, or returns null when no custom view exists.
     * Fields added through the string-resource overload without an id get -1, which is View.NO_ID,
     * so they cannot be found this way.
     */
    public EditText findEditText(@IdRes int id) {
        if (params.customView == null) return null;
        return params.customView.findViewById(id);
    }

    /**
     * Adapts a ResultCallback to a plain click listener, so that setNegativeButton can hand the
     * negative button the collected Result. Dismissal is left to NegativeClickListener, which
     * calls this listener first.
     */
    public class ResultClickListener implements View.OnClickListener {
        public final ResultCallback callback;

        public ResultClickListener(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            Result result = collectResult();
            callback.onResult(v, result);
        }
    }

    public class PositiveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Input is collected first, so the callback sees the check box and edit contents as
            // they are at the moment of the click.
            Result result = collectResult();
            // With cancelOnTouch on, an unticked check box blocks the click: the check box and its
            // label shake, the positive callback is not called, and the dialog stays open.
            if (params.cancelOnTouch && !result.checked) {
                View checkBox = contentView.findViewById(R.id.al);
                View badge = contentView.findViewById(R.id.f3);
                app.ui.util.UiUtils.shakeView(checkBox);
                app.ui.util.UiUtils.shakeView(badge);
                return;
            }
            if (params.positiveListener != null) {
                params.positiveListener.onResult(v, result);
            }
            // Dismisses after the callback, whether or not a callback was set.
            dismiss();
        }
    }

    /**
     * Runs the caller's listener if there is one, then always dismisses.
     */
    public class NegativeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (params.negativeListener != null) {
                params.negativeListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * Runs the caller's listener if there is one, then always dismisses.
     */
    public class NeutralClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (params.neutralListener != null) {
                params.neutralListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * Used for lists whose adapter is not a CheckListAdapter: it forwards the click and then
     * closes the dialog.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (params.itemClickListener != null) {
                params.itemClickListener.onItemClick(parent, view, position, id);
            }
            dismiss();
        }
    }

    /**
     * Forwards the long click, then closes the dialog in every case. It returns the caller's
     * result, or false when no listener is set, so the long click is not reported as consumed.
     */
    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean result = false;
            if (params.itemLongClickListener != null) {
                result = params.itemLongClickListener.onItemLongClick(parent, view, position, id);
            }
            dismiss();
            return result;
        }
    }

    /**
     * Passed into the click wrapper of single-choice CheckListAdapter lists, so picking an option
     * forwards the click and closes the dialog.
     */
    public class ItemClickDismissListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (params.itemClickListener != null) {
                params.itemClickListener.onItemClick(parent, view, position, id);
            }
            dismiss();
        }
    }

    /**
     * Keeps params.checked in step with the check box, so collectResult and the positive button
     * see its current state. Autoboxing stores the canonical Boolean values, and the identity test
     * in collectResult depends on that.
     */
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            params.checked = isChecked;
        }
    }

    /**
     * Lets a tap on the row beside the check box toggle it; the resulting change then goes through
     * CheckedChangeListener.
     */
    public class CheckBoxToggleListener implements View.OnClickListener {
        public final CheckBox checkBox;

        public CheckBoxToggleListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Builds a new Result from the current state on each call and never caches it.
     */
    public final Result collectResult() {
        Result result = new Result();
        // Only a CheckListAdapter tracks checked rows; any other adapter leaves selected null.
        if (params.adapter instanceof CheckListAdapter) {
            result.selected = ((CheckListAdapter) params.adapter).getCheckedPositions();
        }
        if (params.editMode) {
            // Edit fields are read only from a ViewGroup custom view, and children that are not
            // EditTexts are skipped.
            if (params.customView instanceof ViewGroup) {
                ViewGroup customView = (ViewGroup) params.customView;
                // The array is sized for every child and then trimmed. With three children, two of
                // them EditTexts, edits ends up with length 2, in child order.
                String[] edits = new String[customView.getChildCount()];
                int editCount = 0;
                for (int i = 0; i < edits.length; i++) {
                    if (customView.getChildAt(i) instanceof EditText) {
                        Editable editTextEndEllipsize = ((EditText) customView.getChildAt(i)).getText();
                        // Size-changing spans are removed from the field's own text, so the text
                        // shown on screen changes too, before the plain string is taken.
                        MetricAffectingSpan[] m = editTextEndEllipsize.getSpans(0, editTextEndEllipsize.length(), MetricAffectingSpan.class);
                        for (MetricAffectingSpan metricAffectingSpan : m) {
                            editTextEndEllipsize.removeSpan(metricAffectingSpan);
                        }
                        edits[editCount] = editTextEndEllipsize.toString();
                        editCount++;
                    }
                }
                result.edits = Arrays.copyOf(edits, editCount);
            }
        }
        // Identity test against Boolean.TRUE, so both null and false give false.
        result.checked = params.checked == Boolean.TRUE;
        return result;
    }

    /**
     * Does nothing before the dialog has been built.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Inflates the shared layout and makes visible only the parts that were set. dialogWidth
     * bounds the message measurement, and listItemHeight caps the height of both the message area
     * and the list. canScale, which only showAtLocation passes as true, switches the title and
     * message to the dimension text sizes when a non-empty list is present. Each call creates a
     * new Dialog and a new layout.
     */
    public final Dialog buildDialog(int dialogWidth, int listItemHeight, boolean canScale) {
        Dialog dialog = new NavKeepDialog(params.context, R.style.l);

        // The fragment container is passed only so that layout parameters resolve; attachToRoot is
        // false, so nothing is added to the container.
        contentView = LayoutInflater.from(params.context).inflate(R.layout.a0, ((Activity) params.context).findViewById(R.id.fragment_container), false);
        contentView.setBackgroundResource(app.util.AppUtils.resolveAttrResourceId(params.context, R.attr.a1));

        boolean needScale = canScale && params.adapter != null && params.adapter.getCount() > 0;
        if (params.title != null) {
            TextView tvTitle = contentView.findViewById(R.id.page_info_page_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(params.title);
            if (needScale) {
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.util.AppUtils.getPixelSize(params.context, R.dimen.a5));
            }
        }
        if (params.message != null) {
            TextView message = contentView.findViewById(R.id.f_);
            message.setVisibility(View.VISIBLE);
            message.setText(params.message);
            if (needScale) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, app.util.AppUtils.getPixelSize(params.context, R.dimen.a6));
            }
            // Width is at most dialogWidth and height is unbounded, which gives the height of the
            // message once it wraps.
            message.measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] size = {message.getMeasuredWidth(), message.getMeasuredHeight()};
            int messageMeasureHeight = size[1];
            // When the message is taller than the cap, the view with id dg gets listItemHeight as
            // its height; with a 1140 px cap, a 1500 px message is held to 1140 px. Otherwise a
            // dialog with only a message gets a minimum height of 76 dp.
            if (listItemHeight > 0 && messageMeasureHeight > listItemHeight) {
                contentView.findViewById(R.id.dg).getLayoutParams().height = listItemHeight;
            } else {
                if (params.adapter == null && params.customView == null) {
                    message.setMinHeight(app.ui.util.UiUtils.dpToPx(params.context, 76));
                }
            }
        }
        if (params.adapter != null && params.adapter.getCount() > 0) {
            ListView list = contentView.findViewById(R.id.cq);
            list.setVisibility(View.VISIBLE);
            list.setSelector(R.drawable.s);
            if (params.adapter instanceof CheckListAdapter) {
                CheckListAdapter adapter = (CheckListAdapter) params.adapter;
                int[] checkedPositions = adapter.getCheckedPositions();
                // Scrolls the single checked row to the top after the list has been laid out,
                // which is why the scroll is posted. With zero or several checked rows the list
                // stays at its start.
                if (checkedPositions.length == 1) {
                    final int itemSelected = checkedPositions[0];
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.smoothScrollToPositionFromTop(itemSelected, 0);
                        }
                    });
                }
                AdapterView.OnItemClickListener clickListener = null;
                // Multi-choice lists pass null here, so no listener from this class closes the
                // dialog when a row is tapped.
                if (!adapter.multiChoice) {
                    clickListener = new ItemClickDismissListener();
                }
                list.setAdapter(adapter);
                list.setOnItemClickListener(adapter.new ItemClickWrapper(list, clickListener));
            } else {
                if (params.message != null) {
                    // A plain item list shown under a message uses a bold typeface.
                    if (params.adapter instanceof ItemListAdapter) {
                        ItemListAdapter itemListAdapter = ((ItemListAdapter) params.adapter);
                        itemListAdapter.boldTypeface = true;
                    }
                }
                list.setAdapter(params.adapter);
                list.setOnItemClickListener(new ItemClickListener());
            }
            list.setOnItemLongClickListener(new ItemLongClickListener());
            // Only the first row is inflated and measured, and its height is taken for every row.
            View item = params.adapter.getView(0, null, list);
            int sumItemHeight = params.adapter.getCount();
            int itemHeight = item.getMeasuredHeight();
            if (itemHeight == 0) {
                item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
            // For example, 12 rows of 120 px give 1440 px, which is more than a 1140 px cap, so
            // the list height is set to 1140 and the list scrolls. Shorter lists keep their layout
            // height.
            if (itemHeight * sumItemHeight > listItemHeight) {
                list.getLayoutParams().height = listItemHeight;
            }
        }
        if (params.customView != null) {
            FrameLayout flContainer = contentView.findViewById(R.id.bg);
            flContainer.setVisibility(View.VISIBLE);
            flContainer.addView(params.customView);
        }
        // The label appears whenever text is set. The check box and the tappable row appear only
        // when params.checked is non-null.
        if (params.checkBoxText != null) {
            TextView dialogNeverShow = contentView.findViewById(R.id.f3);
            dialogNeverShow.setVisibility(View.VISIBLE);
            dialogNeverShow.setText(params.checkBoxText);
            if (params.checked != null) {
                CheckBox checkNeverShow = contentView.findViewById(R.id.al);
                checkNeverShow.setVisibility(View.VISIBLE);
                checkNeverShow.setChecked(params.checked == Boolean.TRUE);
                checkNeverShow.setOnCheckedChangeListener(new CheckedChangeListener());
                View tvNeverShow = contentView.findViewById(R.id.co);
                tvNeverShow.setClickable(true);
                tvNeverShow.setFocusable(true);
                tvNeverShow.setOnClickListener(new CheckBoxToggleListener(checkNeverShow));
            }
        }
        // Each button appears only when its text was set; a listener set without text gets no
        // button.
        if (params.positiveText != null) {
            TextView positiveView = contentView.findViewById(R.id.en);
            positiveView.setVisibility(View.VISIBLE);
            positiveView.setText(params.positiveText);
            positiveView.setOnClickListener(new PositiveClickListener());
        }
        if (params.negativeText != null) {
            TextView negativeView = contentView.findViewById(R.id.el);
            negativeView.setVisibility(View.VISIBLE);
            negativeView.setText(params.negativeText);
            negativeView.setOnClickListener(new NegativeClickListener());
        }
        if (params.neutralText != null) {
            TextView neutralView = contentView.findViewById(R.id.em);
            neutralView.setVisibility(View.VISIBLE);
            neutralView.setText(params.neutralText);
            neutralView.setOnClickListener(new NeutralClickListener());
        }
        View withShadowView = contentView;
        // ShadowProgressListener dismisses the dialog once a swipe on this wrapper completes.
        if (params.shadow) {
            SwipeBackLayout swipe = new SwipeBackLayout(params.context);
            swipe.setEdgeSize(-2);
            swipe.setDimAmount(0);
            swipe.addListener(new ShadowProgressListener());
            swipe.attachContentView(contentView);
            withShadowView = swipe;
        }
        dialog.setContentView(withShadowView);
        return dialog;
    }

    /**
     * Receives the wrapper's swipe progress, where 1 means fully swiped away.
     */
    public class ShadowProgressListener extends SwipeBackLayout.EmptySwipeListener {
        @Override
        public void onScrolled(int edgeFlag, float progress) {
            if (progress >= 1) {
                // fully swiped away: dismiss on the next frame
                contentView.post(new ShadowProgressListener.DismissRunnable());
            }
        }

        /**
         * Posted to the content view rather than dismissing inside the scroll callback itself.
         */
        public class DismissRunnable implements Runnable {
            @Override
            public void run() {
                dismiss();
            }
        }
    }

    /**
     * Adds a field with id -1 (View.NO_ID) and a hint taken from resources, so findEditText cannot
     * reach it.
     */
    public DialogBuilder addEditText(String text, @StringRes int hintId, int lines) {
        addEditText(-1, text, params.context.getString(hintId), lines);
        return this;
    }

    public DialogBuilder addEditText(@IdRes int id, String text, String hint, int lines) {
        params.editMode = true;
        ViewGroup container;
        if (params.customView instanceof ViewGroup) {
            container = (ViewGroup) params.customView;
        } else {
            LinearLayout llContainer = new LinearLayout(params.context);
            container = llContainer;
            llContainer.setOrientation(LinearLayout.VERTICAL);
            params.customView = container;
        }
        EditText editText = new EditText(params.context);
        editText.setId(id);
        editText.setText(text);
        editText.setHint(hint);
        app.util.AppUtils.setSymmetricPadding(editText, 0, app.ui.util.UiUtils.dpToPx(params.context, 8));
        TextViewCompat.setTextAppearance(editText, R.style.ai);
        Drawable background = ContextCompat.getDrawable(params.context, R.drawable.a1);
        ViewCompat.setBackground(editText, background);
        editText.setGravity(Gravity.TOP);
        // Fields of up to three lines select all their text when focused.
        editText.setSelectAllOnFocus(lines <= 3);
        // multi-line inputs keep the enter key for new lines, single-line ones move to the next field
        int imeAction = EditorInfo.IME_ACTION_NONE;
        if (lines > 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            imeAction = EditorInfo.IME_ACTION_NEXT;
        }
        editText.setImeOptions(imeAction);
        // Max, min and exact line counts are all set to lines, so the field neither grows nor
        // shrinks with its content.
        editText.setMaxLines(lines);
        editText.setMinLines(lines);
        editText.setLines(lines);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = app.ui.util.UiUtils.dpToPx(params.context, 12);
        layoutParams.rightMargin = layoutParams.leftMargin = app.ui.util.UiUtils.dpToPx(params.context, 16);
        editText.setLayoutParams(layoutParams);
        container.addView(editText);
        return this;
    }

    public DialogBuilder addEditText(@IdRes int id, String text, @StringRes int hintId, int lines) {
        addEditText(id, text, params.context.getString(hintId), lines);
        return this;
    }

    /**
     * With no anchor it falls back to the centered dialog. Otherwise it targets the anchor's right
     * edge at half its height, moved up by the container's top offset.
     */
    public void showAnchored(View anchor) {
        if (anchor == null) {
            show();
        } else {
            showAtOffset(anchor, anchor.getWidth(), anchor.getHeight() / 2 - fragmentContentHeightOffset);
        }
    }

    /**
     * Offsets are measured from the anchor's top-left corner on screen.
     */
    public void showAtOffset(View anchor, int offsetX, int offsetY) {
        int[] displayOnScreen = {0, 0};
        anchor.getLocationOnScreen(displayOnScreen);
        displayOnScreen[0] += offsetX;
        displayOnScreen[1] += offsetY;
        showAtLocation(displayOnScreen[0], displayOnScreen[1]);
    }

    /**
     * x and y are screen coordinates. The dialog is built only once, so later calls ignore the
     * coordinates and show the same window again.
     */
    public void showAtLocation(int x, int y) {
        if (dialog == null && params != null) {
            // The width budget is four sevenths of the shorter screen side, or five sevenths in
            // edit mode, capped at 240 dp. The division happens first: a 1080 px side gives 1080 /
            // 7 = 154, times 4 = 616 px before the cap.
            int editTextCount = params.editMode ? 5 : 4;
            int itemWidth = params.width > 0 ? params.width : Math.min(app.ui.util.UiUtils.dpToPx(params.context, 240), Math.min(screenHeight, screenWidth) / 7 * editTextCount);
            // The height cap is three fifths of the screen height, for example 1200 px on a 2000
            // px screen. canScale true enables the list text sizes.
            dialog = buildDialog(itemWidth, screenHeight * 3 / 5, true);
            Window window = dialog.getWindow();
            if (window != null) {
                View rootView = window.getDecorView();
                int menuWidth = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST);
                int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                rootView.measure(menuWidth, viewHeight);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                WindowManager.LayoutParams lp = window.getAttributes();
                // A point in the right half opens the dialog to the left of it: on a 1080 px
                // screen with width 600, x 800 becomes 200. A dialog within 10 px of either edge
                // is then moved to a 12 dp margin.
                if (x > (screenWidth >> 1)) {
                    x -= itemWidth;
                }
                if (x <= 10) {
                    x = app.ui.util.UiUtils.dpToPx(params.context, 12);
                } else if (x + itemWidth >= screenWidth - 10) {
                    x = screenWidth - itemWidth - app.ui.util.UiUtils.dpToPx(params.context, 12);
                }
                int gravity = Gravity.TOP;
                // A point in the lower half is measured from the bottom edge instead: y 1500 on a
                // 2000 px screen becomes 500 px above the bottom, with BOTTOM gravity.
                if (y > (screenHeight >> 1)) {
                    y = screenHeight - y;
                    gravity = Gravity.BOTTOM;
                }
                lp.gravity = gravity | Gravity.LEFT;
                lp.x = x;
                lp.y = y;
                lp.width = itemWidth;
                // Nothing behind the dialog is dimmed.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(lp);
            }
            // This anchored path is always cancelable, including by an outside touch, whatever
            // params say.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(params.dismissListener);
            if (app.ui.util.UiUtils.isFullscreen(params.context)) {
                app.ui.util.UiUtils.setFullscreen(dialog.getWindow(), true, true);
            }
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The centered path builds the dialog once, as showAtLocation does, and then shows it.
     */
    public void show() {
        if (dialog == null && params != null) {
            // Screens with a diagonal of at least 6.6 inches get the same width cap as landscape
            // screens.
            boolean klcMode = app.ui.util.UiUtils.getScreenDiagonalInches(params.context) >= 6.6;
            int editTextCount = params.editMode ? 8 : 6;
            int dialogWidth = -1;
            if (params.width > 0) {
                dialogWidth = params.width;
            } else {
                // The default width is the shorter side minus 72 dp. On large or landscape
                // screens, a width over 360 dp (480 dp in edit mode) drops to 300 dp (420 dp),
                // which is 60 dp below the threshold.
                dialogWidth = Math.min(screenWidth, screenHeight) - app.ui.util.UiUtils.dpToPx(params.context, 72);
                if (klcMode || screenWidth > screenHeight) {
                    if (dialogWidth > app.ui.util.UiUtils.dpToPx(params.context, editTextCount * 60)) {
                        dialogWidth = app.ui.util.UiUtils.dpToPx(params.context, (editTextCount - 1) * 60);
                    }
                }
            }
            // The height cap divides first: 2000 / 7 = 285, times 4 = 1140 px. canScale false
            // keeps the default text sizes.
            dialog = buildDialog(dialogWidth, screenHeight / 7 * 4, false);
            dialog.setCancelable(params.cancelable);
            // An outside touch cancels only when both flags are set.
            dialog.setCanceledOnTouchOutside(params.cancelable && params.canceledOnOutside);
            dialog.setOnDismissListener(params.dismissListener);
            // Removes any cancel listener, so closing is reported only through dismissListener.
            dialog.setOnCancelListener(null);
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = dialogWidth;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                if (app.ui.util.UiUtils.isFullscreen(params.context)) {
                    app.ui.util.UiUtils.setFullscreen(dialog.getWindow(), true, true);
                }
            }
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Replaces the custom view, including any edit fields, with a row holding a progress bar and
     * the message. An empty string leaves the builder unchanged.
     */
    public DialogBuilder setLoading(@StringRes int messageId) {
        String message = params.context.getString(messageId);
        if (message != null && !message.isEmpty()) {
            LinearLayout llProgress = new LinearLayout(params.context);
            llProgress.setOrientation(LinearLayout.HORIZONTAL);

            ProgressBar pbQueryDataBase = new ProgressBar(params.context);
            pbQueryDataBase.setIndeterminate(false);
            pbQueryDataBase.setIndeterminateDrawable(ContextCompat.getDrawable(params.context, R.drawable.a2));

            TextView tvQueryDataBase = new TextView(params.context);

            int paddingV = app.ui.util.UiUtils.dpToPx(params.context, 4);
            int paddingH = app.ui.util.UiUtils.dpToPx(params.context, 16);
            ViewCompat.setPaddingRelative(llProgress, paddingH, paddingV, paddingH, paddingV);
            ViewCompat.setPaddingRelative(pbQueryDataBase, 0, 0, 0, 0);
            ViewCompat.setPaddingRelative(tvQueryDataBase, paddingH, 0, 0, 0);
            TextViewCompat.setTextAppearance(tvQueryDataBase, R.style.ai);

            llProgress.addView(pbQueryDataBase);
            llProgress.addView(tvQueryDataBase);
            // These layout params exist only after addView, which is why gravity is set after the
            // views are added.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvQueryDataBase.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            tvQueryDataBase.setLayoutParams(layoutParams);
            tvQueryDataBase.setText(message);
            params.customView = llProgress;
        }
        return this;
    }

    public DialogBuilder setNeutralButton(@StringRes int textId, View.OnClickListener listener) {
        String text = params.context.getString(textId);
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    /**
     * The callback receives the Result collected at click time, and the dialog then closes through
     * NegativeClickListener.
     */
    public DialogBuilder setNegativeButton(@StringRes int textId, ResultCallback callback) {
        String text = params.context.getString(textId);
        ResultClickListener listener = new ResultClickListener(callback);
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    /**
     * arrayId names a string-array resource and selected gives the rows checked at first. No item
     * click listener is set; collectResult reports the checked rows in selected.
     */
    public DialogBuilder setMultiChoiceItems(int arrayId, int[] selected) {
        String[] items = params.context.getResources().getStringArray(arrayId);
        params.adapter = new CheckListAdapter(Arrays.asList(items), selected, true);
        return this;
    }

    /**
     * Replaces any earlier adapter, so the last list setter called wins.
     */
    public DialogBuilder setItems(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        params.adapter = new ItemListAdapter(params.context, items);
        params.itemClickListener = listener;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(int arrayId, int checkedItem, AdapterView.OnItemClickListener listener) {
        setSingleChoiceItems(params.context.getResources().getStringArray(arrayId), checkedItem, listener);
        return this;
    }

    /**
     * checkedItem becomes the only row checked at first, and buildDialog scrolls to it.
     */
    public DialogBuilder setSingleChoiceItems(String[] items, int checkedItem, AdapterView.OnItemClickListener listener) {
        params.adapter = new CheckListAdapter(Arrays.asList(items), new int[]{checkedItem}, false);
        params.itemClickListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(@StringRes int textId, ResultCallback callback) {
        String text = params.context.getString(textId);
        params.positiveText = text;
        params.positiveListener = callback;
        return this;
    }

    public DialogBuilder setTitle(@StringRes int resId) {
        params.title = params.context.getString(resId);
        return this;
    }

    /**
     * Plain listener variant: the listener gets only the view, and the dialog closes afterwards.
     */
    public DialogBuilder setNegativeButton(@StringRes int textId, View.OnClickListener listener) {
        String text = params.context.getString(textId);
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    /**
     * Wraps each string in a ListItem indexed by its array position, so {"A", "B"} becomes (0,
     * "A") and (1, "B").
     */
    public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
        ArrayList<ListItem> list = new ArrayList<>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            list.add(new ListItem(i, items[i]));
        }
        setItems(list, listener);
        return this;
    }

    /** setNegativeButton with a click listener, callable with a null one (the button just dismisses). */
    public DialogBuilder setNegativeButtonListener(@StringRes int textId, View.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    // The names other callers use for the members above.

    public static DialogBuilder with(Context context) {
        // Same as create, so it also replaces the static instance.
        return create(context);
    }

    public DialogBuilder setNegativeListener(@StringRes int textId, View.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    /**
     * Same as setCancelable2, so passing false also clears shadow.
     */
    public DialogBuilder setCancelable(boolean cancelable) {
        return setCancelable2(cancelable);
    }

    public DialogBuilder setSingleChoiceList(String[] items, int checkedItem, AdapterView.OnItemClickListener listener) {
        return setSingleChoiceItems(items, checkedItem, listener);
    }

    public DialogBuilder setAdapter(List<ListItem> items, AdapterView.OnItemClickListener listener) {
        return setItems(items, listener);
    }

    public DialogBuilder addEditTextRes(@IdRes int id, String text, @StringRes int hintId, int lines) {
        return addEditText(id, text, hintId, lines);
    }

    public DialogBuilder addEditTextView(@IdRes int id, String text, String hint, int lines) {
        return addEditText(id, text, hint, lines);
    }
}
