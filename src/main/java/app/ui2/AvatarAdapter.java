/*
 * Shows HistoryItem entries as icon tiles, each with a title underneath. The constructor turns
 * FavoritesDesignInfo into icon sizes in pixels, a corner radius and two display flags.
 * onItemViewCreated sizes each new row's views from those values. bindItem fills a row with either
 * a cached site icon or a one-letter placeholder. Row clicks go through RowClickListener, which
 * reads the listener field only when a click happens.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.List;

import app.colors.ColorUtils;
import app.config.HistoryItem;
import app.design.info.FavoritesDesignInfo;
import app.url.UrlUtils;
import app.util.AppUtils;
import app.util2.LocaleIconUtils;
import pridelin.blink.R;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

public class AvatarAdapter extends BaseRecyclerAdapter
{

  public interface ItemClickListener
  {
  }

  /**
   * May stay null; RowClickListener then ignores clicks.
   */
  public ItemClickListener listener;
  public final int cornerRadius;
  public final boolean textColored;
  public final boolean imageDisabled;
  public final int iconWidth;
  public final int iconHeight;
  public final String cacheDir;

  @SuppressLint("WrongConstant")
  public AvatarAdapter(
      List<HistoryItem> list,
      String cacheDir,
      FavoritesDesignInfo st,
      Resources resources
  )
  {
    super(ItemSpec.fixedHeight(R.layout.a_), list);
    this.cacheDir = cacheDir;

    int h = st.getHeight();
    // The width comes from the low seven bits of flags, so it ranges from 0 to 127 dp before
    // scaling.
    int w = st.flags & 0x7f;
    // A missing dimension takes the other one; 54 when neither is set
    if (h == 0) {
      h = w;
    }
    if (w == 0) {
      w = h;
    }
    if (h == 0) {
      h = w = 54;
    }
    float s = resources.getDisplayMetrics().density;
    // Rounds dp to pixels; for example, at density 2.75 a width of 54 dp gives 54 * 2.75 + 0.5 =
    // 149.0, stored as 149.
    this.iconWidth = (int) (w * s + 0.5f);
    this.iconHeight = (int) (h * s + 0.5f);
    // getRadius() is a percentage of half the smaller side; for example, radius 50 on a 149 by 149
    // icon gives 50 / 100 * 149 / 2 = 37.25, truncated to 37.
    this.cornerRadius = (int) (st.getRadius() / 100f * Math.min(iconHeight, iconWidth) / 2);
    // When isAnimated() is true, the placeholder letter takes a theme colour and bindItem gives it
    // no coloured background.
    this.textColored = st.isAnimated();
    this.imageDisabled = st.isIconDisabled();
  }

  @Override
  public void onItemViewCreated(View itemView)
  {
    final TextView flake = itemView.findViewById(R.id.ex);
    // The colour is set once per created view, not on each bind, so a reused view keeps it.
    if (textColored) {
      final int color = AppUtils.resolveThemeAttr(itemView.getContext(), R.attr.a4);
      flake.setTextColor(color);
    }
    final ViewGroup.LayoutParams lp = flake.getLayoutParams();
    lp.height = iconHeight;
    lp.width = iconWidth;
    flake.setLayoutParams(lp);

    final TextView label = itemView.findViewById(R.id.ey);
    final ViewGroup.LayoutParams labelParams = label.getLayoutParams();
    labelParams.width = iconWidth;
    label.setLayoutParams(labelParams);
  }

  @Override
  public void bindItem(
      BaseViewHolder vh,
      Object object,
      int i
  )
  {
    HistoryItem item = (HistoryItem) object;
    vh.setText2(R.id.ey, item.getTitle());
    // With icons disabled no file lookup is made and every row takes the placeholder branch.
    final Drawable iconDrawable =
        imageDisabled ?
        null :
        LocaleIconUtils.loadIconDrawable(
            cacheDir,
            UrlUtils.getHost(item.getUrl()),
            iconWidth,
            iconHeight,
            cornerRadius
        );
    if (iconDrawable == null) {
      // The placeholder is the title's first char; an empty title leaves the text blank, where
      // substring(0, 1) would throw.
      if (item.getTitle().length() > 0) {
        vh.setText2(R.id.ex, item.getTitle().substring(0, 1));
      } else {
        vh.setText2(R.id.ex, "");
      }
      if (textColored) {
        ViewCompat.setBackground(vh.findView(R.id.ex), null);
      } else {
        View flake = vh.findView(R.id.ex);
        // OR-ing with 0xff000000 forces full opacity whatever alpha colorForUrl returns.
        int color = ColorUtils.colorForUrl(item.getUrl()) | 0xff000000;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(cornerRadius);
        ViewCompat.setBackground(flake, background);
      }
    } else {
      // The text is cleared because the view may be reused from a row that showed a placeholder
      // letter.
      vh.setText2(R.id.ex, "");
      View flake = vh.findView(R.id.ex);
      ViewCompat.setBackground(flake, iconDrawable);
    }
    // A new listener is attached on every bind; it holds the holder and resolves the position only
    // when clicked.
    vh.findView(R.id.c1).setOnClickListener(new RowClickListener(this, vh));
  }
}
