package app.bookmarks.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.lang.reflect.Field;

import app.nav.fragment.TopBarFragment;
import l.c.e.layout.ViewBuilder;
import app.ui.layout.ViewStyle;
import app.player.controls.SwipeBackLayout;
import app.ui.widget.TextStyles;
import app.util.AppUtils;
import app.util.MessageHelper;
import app.bookmarks.ui.ViewModelFactory;
import pridelin.blink.support.widget.TopNaviBarLayout;

/**
 * Top-bar fragment with a pager of bookmarks, history and offline pages under a tab strip. It
 * reports the visible page type, not its index, to the view model.
 */
public class DownloadTabsFragment extends TopBarFragment {

  // page type of each tab, mapped to a fragment by DataPagerAdapter
  public static final int[] PAGE_TYPES = {1, 2, 3};
  public c.q.c.g_2 viewPager;
  public SwipeBackLayout swipeBackLayout;
  public h.b.k.b.a tabStrip;
  public ItemListViewModel viewModel;
  public int savedSoftInputMode;

  @Override
  public void B0() {
    // Page type 0 belongs to no tab, so no page counts as active.
    viewModel.setActivePage(0);
    L = true;
  }

  @Override
  public void F0() {
    viewModel.setActivePage(PAGE_TYPES[viewPager.getCurrentItem()]);
    L = true;
  }

  @Override
  public void J0(View view, Bundle bundle) {
    swipeBackLayout = (SwipeBackLayout) view.findViewById(app.ui.R.id.swipe_back_layout);
    // The field names are looked up by reflection. Any failure is swallowed, and the pager keeps
    // the unscaled value.
    try {
      // scale a private field of the pager's inner RecyclerView by four
      Field recyclerField = c.q.c.g_2.class.getDeclaredField("k");
      recyclerField.setAccessible(true);
      RecyclerView recyclerView = (RecyclerView) recyclerField.get(viewPager);
      Field privateField = RecyclerView.class.getDeclaredField("h0");
      privateField.setAccessible(true);
      privateField.set(recyclerView, ((Integer) privateField.get(recyclerView)).intValue() * 4);
    } catch (Exception ignored) {}

    FragmentManager manager = O();
    c.i.b.w0 lifecycleOwner = (c.i.b.w0) b0();
    lifecycleOwner.c();
    c.j.m_2 lifecycle = lifecycleOwner.m;
    // The adapter must be set before the tab strip is bound below, which throws without one.
    viewPager.setAdapter(new DataPagerAdapter(manager, lifecycle, PAGE_TYPES));

    Bundle arguments = o_4;
    if (arguments == null || arguments.getBoolean("draggable", true)) {
      // Only a draggable fragment tracks page changes. It is draggable by default when there are
      // no arguments or no "draggable" key.
      viewPager.l.a.add(new PageSelectedCallback());
    }

    String[] titles = new String[PAGE_TYPES.length];
    for (int i = 0; i < PAGE_TYPES.length; i++) {
      int type = PAGE_TYPES[i];
      String title;
      if (type == 1) {
        title = Z(pridelin.blink.R.string.g);
      } else if (type == 2) {
        title = Z(pridelin.blink.R.string.a1);
      } else if (type == 3) {
        title = Z(pridelin.blink.R.string.al);
      } else {
        // An unknown type gets a null title, so its tab text is left unset.
        title = null;
      }
      titles[i] = title;
    }

    // bind the tab strip to the pager and build one tab per page
    h.b.k.b.a strip = tabStrip;
    c.q.c.g_2 pager = viewPager;
    strip.q = titles;
    strip.w = pager;
    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }
    // Adapters that build their own tab views are used directly. Otherwise each tab is a TextView
    // carrying id cy, so the title lookup below finds it.
    strip.P = pager.getAdapter() instanceof h.b.k.b.a.b_2;
    pager.b(strip.t);
    strip.r.removeAllViews();
    strip.x = strip.w.getAdapter().f();
    for (int position = 0; position < strip.x; position++) {
      View tab;
      if (strip.P) {
        tab = ((h.b.k.b.a.b_2) strip.w.getAdapter()).a(strip, position);
      } else {
        ViewBuilder builder = new ViewBuilder<>(new TextView(strip.getContext()));
        builder.size(-1, -1);
        ViewBuilder.Params params = builder.params;
        params.id = pridelin.blink.R.id.cy;
        params.styler = TextStyles.DEFAULT;
        tab = (TextView) builder.build();
      }
      String[] tabTitles = strip.q;
      String tabTitle;
      // If there are more pages than titles, the extra tabs read "EMPTY".
      if (position >= tabTitles.length) {
        tabTitle = "EMPTY";
      } else {
        tabTitle = tabTitles[position];
      }
      TextView titleView = (TextView) tab.findViewById(pridelin.blink.R.id.cy);
      if (titleView != null && tabTitle != null) {
        titleView.setText(tabTitle);
      }
      tab.setFocusable(true);
      // Each tab's click listener is bound to that tab's own position.
      tab.setOnClickListener(strip.new e_2(position));
      strip.r.addView(tab, position, strip.s);
    }
    strip.a();

    Bundle args = o_4;
    if (args != null) {
      // Opens without animation on the tab whose type matches the "page" argument. A missing or
      // unknown type, such as the default 0, leaves the first tab showing.
      int index = indexOfPageType(args.getInt("page", 0));
      if (index >= 0) {
        viewPager.d(index, false);
      }
    }

    // Later page requests scroll with animation; types with no tab are ignored.
    viewModel.pageRequest.f(b0(), new c.j.s() {
      @Override
      public final void a(Object o) {
        int index = indexOfPageType((Integer) o);
        if (index >= 0) {
          viewPager.d(index, true);
        }
      }
    });
    viewModel.closeEvent.f(b0(), new c.j.s() {
      @Override
      public final void a(Object o) {
        onCloseEvent();
      }
    });
    viewModel.messageEvent.f(b0(), new c.j.s() {
      @Override
      public final void a(Object o) {
        onMessageEvent();
      }
    });
    // Delayed by one second; until then the pager keeps its default offscreen limit.
    viewPager.postDelayed(new Runnable() {
      @Override
      public final void run() {
        viewPager.setOffscreenPageLimit(1);
      }
    }, 1000L);
  }

  @Override
  public void onCreateTopBar(TopNaviBarLayout layout) {
    layout.addLeftButton(pridelin.blink.R.drawable.svg_arrow_left, pridelin.blink.R.string.j_, new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        onBackButtonClick();
      }
    });
    ViewBuilder builder = new ViewBuilder<>(new h.b.k.b.a(O0()));
    builder.width(-1);
    builder.height(-2);
    builder.params.styler = new ViewStyle.Applier() {
      @Override
      public final void apply(Object o) {
        h.b.k.b.a strip = (h.b.k.b.a) o;
        // A color of 0 is fully transparent, so the indicator is not drawn.
        strip.setIndicatorColor(0);
        strip.setTextColor(c.e.c.a.c(O0(), AppUtils.resolveAttributeResId(O0(), pridelin.blink.R.attr.b7)));
        strip.setTextSize(O0().getResources().getDimensionPixelSize(pridelin.blink.R.dimen.a3));
        strip.setAllCaps(false);
      }
    };
    // Added at the title view's index, which places the strip before the title.
    layout.addView(tabStrip = (h.b.k.b.a) builder.build(), layout.indexOfChild(layout.titleView));
  }

  @Override
  public View onCreateContentView(LayoutInflater inflater, ViewGroup group) {
    ViewBuilder builder = new ViewBuilder<>(new c.q.c.g_2(O0()));
    builder.size(-1, -1);
    return viewPager = (c.q.c.g_2) builder.build();
  }

  /**
   * Must agree with the check in J0, which decides whether page changes are tracked.
   */
  @Override
  public boolean isDraggable() {
    Bundle arguments = o_4;
    return arguments == null || arguments.getBoolean("draggable", true);
  }

  public void onBackButtonClick() {
    FragmentManager manager = N0().t();
    manager.z(manager.new o_2(null, -1, 0), false);
  }

  public void onMessageEvent() {
    Context context = O0();
    MessageHelper.show(context, pridelin.blink.R.string.ju, context, null, null);
  }

  /**
   * Closing pops the fragment the same way the back button does.
   */
  public void onCloseEvent() {
    FragmentManager manager = N0().t();
    manager.z(manager.new o_2(null, -1, 0), false);
  }

  /**
   * Returns the tab index for a page type, or -1 when no tab has that type.
   */
  public final int indexOfPageType(int type) {
    for (int i = 0; i < PAGE_TYPES.length; i++) {
      if (PAGE_TYPES[i] == type) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void m0(Context context) {
    super.m0(context);
    Window window = N0().getWindow();
    if (window == null) {
      // With no window, 0 is saved and v0 restores nothing.
      savedSoftInputMode = 0;
      return;
    }
    // Saved so that v0 can put the mode back after it is changed below.
    savedSoftInputMode = window.getAttributes().softInputMode;
    // SOFT_INPUT_ADJUST_NOTHING
    window.setSoftInputMode(48);
  }

  @Override
  public void p0(Bundle bundle) {
    super.p0(bundle);
    viewModel = new c.j.d0(this, ViewModelFactory.getInstance()).a(ItemListViewModel.class);
  }

  @Override
  public void t0() {
    // Hands resultData to the fragment manager as a Bundle under the key "result".
    N0().t().e0("result", AppUtils.toBundle(viewModel.resultData));
    L = true;
  }

  @Override
  public void v0() {
    Window window = N0().getWindow();
    int mode = savedSoftInputMode;
    // A saved mode of 0 is treated as nothing saved and is not restored.
    if (mode != 0 && window != null) {
      window.setSoftInputMode(mode);
    }
    L = true;
  }

  @Override
  public void x0(boolean hidden) {
    // While hidden it reports type 0; when shown again it reports the current tab's type.
    viewModel.setActivePage(hidden ? 0 : PAGE_TYPES[viewPager.getCurrentItem()]);
  }

  public static class DataPagerAdapter extends FragmentStateAdapter {
    public final int[] pageTypes;

    public DataPagerAdapter(FragmentManager manager, c.j.h_2 lifecycle, int[] types) {
      super(manager, lifecycle);
      pageTypes = types;
    }

    @Override
    public c.i.b.x B(int position) {
      // The modulo lets any non-negative position pick a type, so only types other than 1, 2 or 3
      // reach the throw.
      int type = pageTypes[position % pageTypes.length];
      if (type == 1) {
        return new BookmarksFragment();
      }
      if (type == 2) {
        return new HistoryFragment();
      }
      if (type == 3) {
        return new OfflinePagesFragment();
      }
      throw new NullPointerException(new StringBuilder("DataPagerAdapater can not find a fragment for ")
              .append(pageTypes[position]).toString());
    }

    @Override
    public int f() {
      return pageTypes.length;
    }
  }

  public class PageSelectedCallback extends c.q.c.g_2.e_2 {
    @Override
    public void c(int position) {
      // The swipe-back gesture is enabled only on the first tab.
      swipeBackLayout.setEnableGesture(position == 0);
      viewModel.setActivePage(PAGE_TYPES[position]);
    }
  }
}
