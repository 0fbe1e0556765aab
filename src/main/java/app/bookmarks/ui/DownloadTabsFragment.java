/*
 * Hosts a three-page pager of page types 1, 2 and 3 under a top bar whose title slot holds a
 * sliding tab strip, and keeps an ItemListViewModel told which page type is active.
 * configureTopBar and createContentView create the strip and the pager, and they are the only
 * places that assign tabStrip and viewPager. onViewCreated then reads both fields to set the
 * adapter, build the tabs, pick the start page and observe the view model. The view model is made
 * in onCreate, and onDestroy sends its states out as a fragment result. The window's soft-input
 * mode is swapped in onAttach and restored in onDetach.
 */
package app.bookmarks.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

import app.nav.fragment.TopBarFragment;
import l.c.e.layout.ViewBuilder;
import l.c.e.layout.LayoutBuilder;
import app.player.controls.SwipeBackLayout;
import list.widget.CenteredTextStyle;
import app.util.AppUtils;
import app.net.PageHtml;
import app.bookmarks.ui.ViewModelFactory;
import pridelin.blink.support.widget.TopNaviBarLayout;

public class DownloadTabsFragment extends TopBarFragment {

  // page type of each tab, mapped to a fragment by DataPagerAdapter
  public static final int[] PAGE_TYPES = {1, 2, 3};
  /**
   * Assigned only in createContentView, and its current item is always an index into PAGE_TYPES,
   * which onResume, onHiddenChanged and PageSelectedCallback rely on.
   */
  public ViewPager2 viewPager;
  public SwipeBackLayout swipeBackLayout;
  /**
   * Assigned in configureTopBar when the strip is added to the bar; onViewCreated binds it to
   * viewPager and fills it with one tab per adapter page.
   */
  public SlidingTabStrip tabStrip;
  public ItemListViewModel viewModel;
  /**
   * The window's soft-input mode as found in onAttach; 0 means onDetach has nothing to restore.
   */
  public int savedSoftInputMode;

  @Override
  public void onPause() {
    // 0 matches no entry of PAGE_TYPES, so while paused the view model holds a type that no tab
    // has; onResume puts back the current tab's type.
    viewModel.setActivePage(0);
    super.onPause();
  }

  @Override
  public void onResume() {
    // Maps the pager position to its page type, e.g. position 2 gives type 3.
    viewModel.setActivePage(PAGE_TYPES[viewPager.getCurrentItem()]);
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    // Looked up once here; PageSelectedCallback turns its swipe gesture on only for the first
    // page.
    swipeBackLayout = (SwipeBackLayout) view.findViewById(app.ui.util.UiUtils.viewId);
    // A larger touch slop means a finger must travel further before the pager takes a horizontal
    // drag, e.g. a slop of 8 px becomes 32 px; any reflection failure is swallowed and the default
    // slop stays.
    try {
      // scale a private field of the pager's inner RecyclerView by four
      Field recyclerField = ViewPager2.class.getDeclaredField("mRecyclerView");
      recyclerField.setAccessible(true);
      RecyclerView recyclerView = (RecyclerView) recyclerField.get(viewPager);
      Field privateField = RecyclerView.class.getDeclaredField("mTouchSlop");
      privateField.setAccessible(true);
      privateField.set(recyclerView, ((Integer) privateField.get(recyclerView)).intValue() * 4);
    } catch (Exception ignored) {}

    FragmentManager manager = getChildFragmentManager();
    Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
    // The adapter must be set before the strip is bound below, which throws if getAdapter() is
    // null; it uses the view's lifecycle, so the pages follow this fragment's view rather than the
    // fragment itself.
    viewPager.setAdapter(new DataPagerAdapter(manager, lifecycle, PAGE_TYPES));

    Bundle arguments = getArguments();
    // With no arguments, or with "draggable" absent or true, page changes also drive the
    // swipe-back gesture and the active page; otherwise only the tab strip tracks them.
    if (arguments == null || arguments.getBoolean("draggable", true)) {
      viewPager.registerOnPageChangeCallback(new PageSelectedCallback());
    }

    // Titles follow PAGE_TYPES order, so titles[i] labels adapter position i; a type outside 1 to
    // 3 would get null and leave its tab text unset.
    String[] titles = new String[PAGE_TYPES.length];
    for (int i = 0; i < PAGE_TYPES.length; i++) {
      int type = PAGE_TYPES[i];
      String title;
      if (type == 1) {
        title = getString(pridelin.blink.R.string.g);
      } else if (type == 2) {
        title = getString(pridelin.blink.R.string.a1);
      } else if (type == 3) {
        title = getString(pridelin.blink.R.string.al);
      } else {
        title = null;
      }
      titles[i] = title;
    }

    // bind the tab strip to the pager and build one tab per page
    SlidingTabStrip strip = tabStrip;
    ViewPager2 pager = viewPager;
    strip.titles = titles;
    strip.pager = pager;
    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }
    // DataPagerAdapter implements no provider interface, so customTabs is false here and every tab
    // is the default TextView built below.
    strip.customTabs = pager.getAdapter() instanceof SlidingTabStrip.CustomTabProvider;
    pager.registerOnPageChangeCallback(strip.pageListener);
    // Old tabs are removed first so that binding again does not duplicate them; tabCount comes
    // from the adapter, which is 3 here.
    strip.tabsContainer.removeAllViews();
    strip.tabCount = strip.pager.getAdapter().getItemCount();
    for (int position = 0; position < strip.tabCount; position++) {
      View tab;
      if (strip.customTabs) {
        tab = ((SlidingTabStrip.CustomTabProvider) strip.pager.getAdapter()).getCustomTabView(strip, position);
      } else {
        // The id cy given to the TextView is what the findViewById call below uses to find the
        // title view.
        ViewBuilder builder = new ViewBuilder<>(new TextView(strip.getContext()));
        builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewBuilder.ViewState params = builder.params;
        params.id = pridelin.blink.R.id.cy;
        params.listener = CenteredTextStyle.instance;
        tab = (TextView) builder.build();
      }
      String[] tabTitles = strip.titles;
      String tabTitle;
      // Tabs beyond the titles array would be labelled "EMPTY"; here there are three titles for
      // three pages, so each tab gets its own title.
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
      // Each listener holds its own position, so a click selects that tab's page.
      tab.setOnClickListener(strip.new TabClickListener(position));
      strip.tabsContainer.addView(tab, position, strip.tabLayoutParams);
    }
    // Styles are applied once, after all tabs exist.
    strip.updateTabStyles();

    Bundle args = getArguments();
    if (args != null) {
      // The "page" argument is a page type, not a position: page 2 selects index 1 without
      // animation, and an unknown type leaves the pager on its first page.
      int index = indexOfPageType(args.getInt("page", 0));
      if (index >= 0) {
        viewPager.setCurrentItem(index, false);
      }
    }

    // progressState carries a page type; a new value scrolls with animation to that type's tab,
    // and a type not in PAGE_TYPES is ignored.
    viewModel.progressState.observe(getViewLifecycleOwner(), new Observer() {
      @Override
      public final void onChanged(Object o) {
        int index = indexOfPageType((Integer) o);
        if (index >= 0) {
          viewPager.setCurrentItem(index, true);
        }
      }
    });
    // Any value on updateSignalData closes this screen by popping the activity back stack; any
    // value on secondarySignalData shows the message dialog.
    viewModel.updateSignalData.observe(getViewLifecycleOwner(), new Observer() {
      @Override
      public final void onChanged(Object o) {
        onCloseEvent();
      }
    });
    viewModel.secondarySignalData.observe(getViewLifecycleOwner(), new Observer() {
      @Override
      public final void onChanged(Object o) {
        onMessageEvent();
      }
    });
    // The offscreen limit is set to 1 only after one second, so the neighbouring pages are kept
    // alive from then on rather than being built together with the first page.
    viewPager.postDelayed(new Runnable() {
      @Override
      public final void run() {
        viewPager.setOffscreenPageLimit(1);
      }
    }, 1000L);
  }

  @Override
  public void configureTopBar(TopNaviBarLayout layout) {
    // The back arrow pops the activity's back stack, as onCloseEvent does.
    layout.addLeftButton(pridelin.blink.R.drawable.svg_arrow_left, pridelin.blink.R.string.j_, new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        onBackButtonClick();
      }
    });
    ViewBuilder builder = new ViewBuilder<>(new SlidingTabStrip(requireContext()));
    builder.width(ViewGroup.LayoutParams.MATCH_PARENT);
    builder.height(ViewGroup.LayoutParams.WRAP_CONTENT);
    builder.params.listener = new LayoutBuilder.Listener() {
      @Override
      public final void onBuilt(Object o) {
        SlidingTabStrip strip = (SlidingTabStrip) o;
        // Colour 0 is fully transparent ARGB, so the selection indicator is not drawn.
        strip.setIndicatorColor(0);
        strip.setTextColor(ContextCompat.getColorStateList(requireContext(), AppUtils.resolveAttrResourceId(requireContext(), pridelin.blink.R.attr.b7)));
        strip.setTextSize(requireContext().getResources().getDimensionPixelSize(pridelin.blink.R.dimen.a3));
        strip.setAllCaps(false);
      }
    };
    // Added where a title goes, before the spacer, so that the strip takes only the bar's width
    // after the back button (this bar has no title view).
    layout.addView(tabStrip = (SlidingTabStrip) builder.build(), layout.indexOfChild(layout.spacer));
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup group) {
    // The pager fills the whole content area and is stored in viewPager for the later callbacks.
    ViewBuilder builder = new ViewBuilder<>(new ViewPager2(requireContext()));
    builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return viewPager = (ViewPager2) builder.build();
  }

  /**
   * Must agree with the check in onViewCreated, which decides whether page changes are tracked.
   */
  @Override
  public boolean showTopBar() {
    Bundle arguments = getArguments();
    return arguments == null || arguments.getBoolean("draggable", true);
  }

  public void onBackButtonClick() {
    FragmentManager manager = requireActivity().getSupportFragmentManager();
    manager.popBackStack();
  }

  public void onMessageEvent() {
    Context context = requireContext();
    AppUtils.showDialogOnUiThread(context, context.getString(pridelin.blink.R.string.ju), null, null);
  }

  public void onCloseEvent() {
    FragmentManager manager = requireActivity().getSupportFragmentManager();
    manager.popBackStack();
  }

  /**
   * Linear search over PAGE_TYPES: type 3 gives 2, and 0 or 4 gives -1.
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
  public void onAttach(Context context) {
    super.onAttach(context);
    Window window = requireActivity().getWindow();
    if (window == null) {
      // With no window, 0 is saved and onDetach restores nothing.
      savedSoftInputMode = 0;
      return;
    }
    // Saved so that onDetach can put the mode back after it is changed below.
    savedSoftInputMode = window.getAttributes().softInputMode;
    // SOFT_INPUT_ADJUST_NOTHING
    window.setSoftInputMode(48);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Scoped to this fragment and built by the factory from PageHtml.getPreferences(), so it
    // outlives the view and the onPause, onResume and onHiddenChanged calls reach the same
    // instance.
    viewModel = new ViewModelProvider(this, PageHtml.getPreferences()).get(ItemListViewModel.class);
  }

  @Override
  public void onDestroy() {
    // Runs on every destroy, whichever way the screen was closed, so the caller always receives
    // the current states under "result".
    requireActivity().getSupportFragmentManager().setFragmentResult("result", AppUtils.toBundle(viewModel.states));
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    Window window = requireActivity().getWindow();
    int mode = savedSoftInputMode;
    // 0 means onAttach found no window, so nothing is restored.
    if (mode != 0 && window != null) {
      window.setSoftInputMode(mode);
    }
    super.onDetach();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Hidden gives type 0 and shown gives the current tab's type, the same as onPause and
    // onResume.
    viewModel.setActivePage(hidden ? 0 : PAGE_TYPES[viewPager.getCurrentItem()]);
  }

  /**
   * Opens the library over the screen {@code from} (in its container, R.id.fragment_container) on
   * the page of the given type: 1 bookmarks, 2 history, 3 offline pages. When it closes, the URLs
   * picked come back as the activity's fragment result "result" (AppUtils.toBundle: "urls" and
   * "wheres", 0 = open in this tab, 1 = new tab, 2 = tab in the background), or none.
   */
  public static void show(Fragment from, int page) {
    Bundle args = new Bundle();
    args.putInt("page", page);
    // The simple class name is used as the tag of the new fragment.
    AppUtils.replaceFragment(from, pridelin.blink.R.id.fragment_container, DownloadTabsFragment.class, args,
            DownloadTabsFragment.class.getSimpleName());
  }

  /**
   * Item count is the array length, and position p yields the fragment for pageTypes[p]; a type
   * other than 1, 2 or 3 throws NullPointerException with that type in its message.
   */
  public static class DataPagerAdapter extends FragmentStateAdapter {
    public final int[] pageTypes;

    public DataPagerAdapter(FragmentManager manager, Lifecycle lifecycle, int[] types) {
      super(manager, lifecycle);
      pageTypes = types;
    }

    @Override
    public Fragment createFragment(int position) {
      // The modulo keeps the index inside pageTypes for any position.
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
    public int getItemCount() {
      return pageTypes.length;
    }
  }

  /**
   * Swipe-back is allowed only on the first page, so on later pages a horizontal swipe changes
   * tabs; the view model is also given the selected page's type.
   */
  public class PageSelectedCallback extends ViewPager2.OnPageChangeCallback {
    @Override
    public void onPageSelected(int position) {
      swipeBackLayout.setEnableGesture(position == 0);
      viewModel.setActivePage(PAGE_TYPES[position]);
    }
  }
}
