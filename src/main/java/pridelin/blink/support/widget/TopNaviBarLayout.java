/*
 * A horizontal toolbar row built in code: an optional navigation button at index 0, an optional
 * bold title, a weighted spacer, and action items appended after the spacer. createItemView makes
 * each button, as an ImageView when it has an icon and otherwise as an uppercase single-line
 * TextView, with the same margins, background and click listener. Views are looked up again by ids
 * fixed when the class loads, so setTitle and setNavigationItem update an existing view instead of
 * adding a second one.
 */
package pridelin.blink.support.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;

public class TopNaviBarLayout extends LinearLayout {

  /**
   * Shared by every instance; the find-then-create pattern below keeps at most one child per id in
   * each bar.
   */
  public static final int TITLE_ID = ViewCompat.generateViewId();
  public static final int NAVIGATION_ID = ViewCompat.generateViewId();
  public static final int SEARCH_ID = ViewCompat.generateViewId();

  /**
   * Every NaviItem added, in call order; its view is found again through its itemId.
   */
  public final List<NaviItem> naviItems;
  /** naviItems, under the name other callers use. */
  public final List<NaviItem> items;
  /** The title view once setTitle has made it. */
  public TextView titleView;
  /**
   * Weight 1: with a title at weight 24 the two split the spare width 24:1; without a title the
   * spacer takes all of it and pushes the items to the end.
   */
  public Space spacer;

  public TopNaviBarLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    naviItems = new ArrayList<NaviItem>();
    items = naviItems;
    this.setOrientation(HORIZONTAL);

    // background
    ViewCompat.setBackground(this, ContextCompat.getDrawable(getContext(), R.drawable.z));

    // spacer
    spacer = new Space(getContext());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
    lp.weight = 1.0f;
    spacer.setLayoutParams(lp);
    addView(spacer);
  }

  private void setNavigationView(View navigationView) {
    // Index 0 keeps the navigation button before the title and spacer, however late it is set.
    addView(navigationView, 0);
  }

  public void addNaviItem(NaviItem item, OnClickListener listener) {
    // findViewById searches this view and all its children, so an id already held by any child,
    // including the fixed ids, is refused.
    View v = findViewById(item.itemId);
    if (v != null) {
      throw new IllegalArgumentException("The menu item id must be unique");
    }
    naviItems.add(item);

    View itemView = createItemView(item.icon, item.label, listener);
    itemView.setId(item.itemId);
    // visible is read only here, so changing it later does not hide the view.
    itemView.setVisibility(item.visible ? VISIBLE : GONE);
    addView(itemView);
  }

  public void setNavigationItem(int drawableResId, int labelResId, OnClickListener listener) {
    Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);
    String label = getResources().getString(labelResId);
    // The first call creates the view and later calls update it in place. A view created without a
    // drawable stays a TextView and takes only the new label.
    View naviView = findViewById(NAVIGATION_ID);
    if (naviView == null) {
      naviView = createItemView(drawable, label, listener);
      naviView.setId(NAVIGATION_ID);
      setNavigationView(naviView);
      return;
    }
    if (naviView instanceof ImageView) {
      ((ImageView) naviView).setImageDrawable(drawable);
      naviView.setContentDescription(label);
    } else if (naviView instanceof TextView) {
      ((TextView) naviView).setText(label);
    }
    naviView.setOnClickListener(listener);
  }

  public void addLeftButton(int drawableResId, int labelResId, OnClickListener listener) {
    setNavigationItem(drawableResId, labelResId, listener);
  }

  public void navigateBack() {
    // The context must be an Activity, or the cast throws ClassCastException.
    Activity activity = (Activity) getContext();
    activity.onBackPressed();
  }

  public final float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
  }

  public final View createItemView(Drawable drawable, String label, OnClickListener listener) {
    View itemView = null;
    if (drawable != null) {
      ImageView imageView = new ImageView(getContext());
      imageView.setImageDrawable(drawable);
      imageView.setColorFilter(AppUtils.resolveThemeAttr(getContext(), R.attr.a2));
      AppUtils.setSymmetricPadding(imageView, (int) dpToPx(12), 0);
      imageView.setContentDescription(label);
      itemView = imageView;
    } else {
      TextView textView = new TextView(getContext());
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(getContext(), R.dimen.a5));
      textView.setTextColor(AppUtils.resolveThemeAttr(getContext(), R.attr.a4));
      textView.setText(label);
      textView.setSingleLine();
      textView.setMaxLines(1);
      textView.setLines(1);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      textView.setGravity(Gravity.CENTER);
      textView.setAllCaps(true);
      AppUtils.setSymmetricPadding(textView, AppUtils.getPixelSize(getContext(), R.dimen.a1), 0);
      itemView = textView;
    }
    ViewCompat.setBackground(itemView,
        ContextCompat.getDrawable(itemView.getContext(), R.drawable.r));

    itemView.setOnClickListener(listener);

    // Icon buttons are 44 dp wide and text buttons wrap their label; both fill the bar's height
    // with a 4 dp margin on each side.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        drawable == null ? LayoutParams.WRAP_CONTENT : (int) dpToPx(44), LayoutParams.MATCH_PARENT);
    int margin = (int) dpToPx(4);
    lp.leftMargin = margin;
    lp.rightMargin = margin;
    lp.topMargin = margin;
    lp.bottomMargin = margin;
    itemView.setLayoutParams(lp);

    return itemView;
  }

  public String getSearchViewContent() {
    // Returns null when no child has SEARCH_ID; the cast expects that view to be an EditText.
    EditText searchView = (EditText) findViewById(SEARCH_ID);
    if (searchView != null) {
      return searchView.getText().toString();
    }
    return null;
  }

  public void setContentColor(int navigationContentColor) {
    int count = getChildCount();
    for (int i = 0; i < count; ++i) {
      View view = getChildAt(i);
      if (view == null) {
        continue;
      }
      // TextViews, including the title, take the color as text color, and ImageViews as a color
      // filter; the spacer is neither and stays unchanged.
      if (view instanceof TextView) {
        ((TextView) view).setTextColor(navigationContentColor);
      } else if (view instanceof ImageView) {
        ((ImageView) view).setColorFilter(navigationContentColor);
      }
    }
  }

  public void setSearchViewVisible(boolean visible) {
    View view = findViewById(SEARCH_ID);
    if (view == null) {
      return;
    }
    // Returns early when the visibility already matches; hiding uses GONE so the search view gives
    // up its space.
    if ((view.getVisibility() == VISIBLE) == visible) {
      return;
    }
    view.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setTitle(CharSequence title) {
    TextView titleView = (TextView) findViewById(TITLE_ID);
    if (titleView == null) {
      titleView = new TextView(getContext());
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getPixelSize(getContext(), R.dimen.a3));
      titleView.setTextColor(AppUtils.resolveThemeAttr(getContext(), R.attr.a4));
      titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      titleView.setSingleLine();
      titleView.setMaxLines(1);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setGravity(Gravity.CENTER_VERTICAL);
      // Weight 24 against the spacer's 1 gives the title most of the spare width.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
      lp.weight = 24.0f;
      titleView.setLayoutParams(lp);
      titleView.setId(TITLE_ID);
      // Inserting at the spacer's index puts the title just before the spacer and after any
      // navigation button.
      addView(titleView, indexOfChild(spacer));
    }
    this.titleView = titleView;
    // A null title hides the view with GONE but keeps it for later calls.
    if (title == null) {
      titleView.setVisibility(GONE);
    } else {
      titleView.setText(title);
      titleView.setVisibility(VISIBLE);
    }
  }

  /**
   * visible is the only mutable field; addNaviItem appends views in call order and does not read
   * order.
   */
  public static class NaviItem {

    public final int itemId;
    public final int order;
    public final Drawable icon;
    public final String label;
    public boolean visible;
    /** itemId and order, under the names other callers use. */
    public final int id, type;

    public NaviItem(int itemId, int order, Drawable icon, String label) {
      this.itemId = itemId;
      this.order = order;
      this.id = itemId;
      this.type = order;
      this.icon = icon;
      this.label = label;
      this.visible = true;
    }

    /**
     * Gives the item a freshly generated view id and order 0, loading its icon and label from
     * resources.
     */
    public static NaviItem create(Context context, int iconResId, int labelResId) {
      int itemId = ViewCompat.generateViewId();
      Drawable icon = ContextCompat.getDrawable(context, iconResId);
      String label = context.getString(labelResId);
      return new NaviItem(itemId, 0, icon, label);
    }
  }
}
