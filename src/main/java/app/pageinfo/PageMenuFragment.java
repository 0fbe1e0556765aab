/*
 * Shows a two-page, five-column grid menu overlay for the page given by the "url" and "title"
 * arguments. reloadItems fills the first page, ids 1 to 10, from the current settings and bookmark
 * state. Tapping id 9 swaps in the second page, ids 11 to 19, and menuMode records which page is
 * shown. The back button closes the overlay on page 0 and returns to page 0 otherwise. Other taps
 * and long presses record selectedItem and forward to the browser through listener, cast to
 * BrowserFragment.MenuListener. Top bars are hidden when the view is created and restored in
 * onDestroy.
 */
package app.pageinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.browser.menu.MenuAdapter;
import app.browser.menu.MenuItem;
import app.browser2.BrowserFragment;
import app.net.PageHtml;
import app.settings.store.SettingsAccessor;
import app.config.HistoryItem;
import pridelin.blink.R;
import list.widget.BaseRecyclerAdapter;

public class PageMenuFragment extends OverlayFragment
{
	public interface Listener
	{
	}
	
	/**
	 * Assigned in onCreate, which must run before reloadItems reads night, private, desktop and
	 * other settings.
	 */
	public SettingsAccessor settings;
	public Listener listener = null;
	
	public String url = null;
	public String title = null;
	/**
	 * The id of the last picked item, 21 after the close button, and 0 before any choice.
	 */
	public int selectedItem = 0;
	
	/**
	 * 0 while the first page is shown, 1 for the second page.
	 */
	public int menuMode;
	public List<MenuItem> items;
	public MenuAdapter adapter;
	
	@Override public View createContentView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.c, container, false);
	}
	
	@Override public void onViewCreated (View view, Bundle savedInstanceState) {
		view.findViewById(R.id.cn).setVisibility(View.GONE);
		
		items = new ArrayList<>();
		RecyclerView list = ((RecyclerView) view.findViewById(R.id.db));
		list.setItemAnimator(new DefaultItemAnimator());
		list.setLayoutManager(new GridLayoutManager(requireContext(), 5));
		
		View backBtn = view.findViewById(R.id.c0);
		backBtn.setRotation(90);
		
		// With top gravity, removing the list and adding it back makes it the last child of
		// contentView, so it draws above the other children.
		if ((gravity & Gravity.TOP) == Gravity.TOP) {
			// Bring to front
			((ViewGroup) contentView).removeView(list);
			((ViewGroup) contentView).addView(list);
		}
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) {
				if (menuMode == 0) { onBackClicked(); }
				else { reloadItems(); }
			}
		});
		view.findViewById(R.id.c3).setOnClickListener(new View.OnClickListener() {
			public void onClick (View v) { onCloseClicked(); }
		});
		
		// The adapter wraps the same items list that reloadItems clears and refills in place. It
		// must exist before reloadItems, which calls notifyDataSetChanged on it.
		adapter = new MenuAdapter(items);
		reloadItems();
		
		list.setAdapter(adapter);
		adapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
			public void onItemClick (View v, int pos) { onItemClicked(pos); }
		};
		adapter.longClickListener = new BaseRecyclerAdapter.OnItemLongClickListener() {
			public boolean onItemLongClick (View v, int pos) { return onItemLongClicked(pos); }
		};
		
		if (listener != null) { ((BrowserFragment.MenuListener) listener).setTopBars(false); }
	}
	
	@Override public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = PageHtml.getSettings();
		
		if (getArguments() != null) {
			// Absent keys keep the current null defaults.
			url = getArguments().getString("url", url);
			title = getArguments().getString("title", title);
		}
	}
	
	@Override public void onDestroy () {
		if (listener != null) {
			((BrowserFragment.MenuListener) listener).setTopBars(true);
			listener = null;
		}
		super.onDestroy();
	}
	
	
	
	public void onBackClicked () {
		if (listener != null) { ((BrowserFragment.MenuListener) listener).browser.closeOverlay(); }
	}
	
	
	/**
	 * Resolves the drawable and title now, so it needs an attached fragment.
	 */
	public final MenuItem createItem (int id, int iconId, int titleId, boolean enable, boolean checked) {
		Context context = requireContext();
		return new MenuItem(id, ContextCompat.getDrawable(context, iconId), getResources().getString(titleId), enable, checked);
	}
	
	public final void reloadItems () {
		items.clear();
		items.add(createItem(1, R.drawable.svg_moon, R.string.a9, true, settings.isNightMode()));
		items.add(createItem(2, R.drawable.svg_bookmark, R.string.g, true, false));
		items.add(createItem(3, R.drawable.svg_timer, R.string.a1, true, false));
		items.add(createItem(4, R.drawable.svg_download, R.string.w, true, false));
		items.add(createItem(5, R.drawable.svg_eye_closed, R.string.a2, true, settings.getPageSettings().isPrivate()));
		items.add(createItem(6, R.drawable.svg_share_android, R.string.an, true, false));
		
		HistoryItem t;
		// Counts as bookmarked only when an entry exists with a non-negative id. That state
		// switches item 7's label and checked mark.
		boolean hasBookmark = (t = PageHtml.getBookmarkStore().findByUrl(url)) != null && t.id >= 0;
		items.add(createItem(7, R.drawable.svg_star, (hasBookmark ? R.string.c8 : R.string.a), true, hasBookmark));
		items.add(createItem(8, R.drawable.svg_laptop, R.string.ac, true, settings.getPageSettings().isDesktopMode()));
		
		items.add(createItem(9, R.drawable.svg_tool, R.string.ap, true, false));
		items.add(createItem(10, R.drawable.svg_settings, R.string.lz, true, false));
		
		menuMode = 0;
		adapter.notifyDataSetChanged();
	}
	
	public void onCloseClicked () {
		// 21 marks a dismissal through the close button rather than a menu choice.
		selectedItem = 21;
		if (listener != null) {
			BrowserFragment b = ((BrowserFragment.MenuListener) listener).browser;
			b.closeOverlay();
			b.onMenuDismissed();
		}
	}
	
	public void onItemClicked (int pos) {
		int id = items.get(pos).id;
		
		// On the second page, save is disabled for file URLs and item 14 for known internal pages.
		// Item 19 is checked when control mode is not 1.
		if (id == 9) { // switch to the second page of items
			items.clear();
			boolean hasScript = PageHtml.isKnownPage(requireContext(), url);
			boolean isFile = URLUtil.isFileUrl(url);
			items.add(createItem(11, R.drawable.svg_search, R.string.z, true, false));
			items.add(createItem(12, R.drawable.svg_save, R.string.ak, !isFile, false));
			items.add(createItem(13, R.drawable.svg_layers, R.string.al, true, false));
			items.add(createItem(14, R.drawable.d2, R.string.aq, !hasScript, false));
			items.add(createItem(16, R.drawable.svg_maximise, R.string.a0, true, settings.isFullscreen()));
			
			settings.getPageSettings();
			items.add(createItem(18, R.drawable.svg_film, R.string.kx, true, false));
			items.add(createItem(19, R.drawable.d4, R.string.b5, true, settings.getControlMode() != 1));
			
			menuMode = 1;
			adapter.notifyDataSetChanged();
		} else {
			// Any item other than 9 closes the overlay and hands its id to the browser.
			selectedItem = id;
			if (listener != null) {
				BrowserFragment b = ((BrowserFragment.MenuListener) listener).browser;
				b.closeOverlay();
				b.onMenuItemSelected(selectedItem);
			}
		}
	}
	
	/**
	 * A long press records the item's id but reports a dismissal instead of a selection, and
	 * always consumes the event.
	 */
	public boolean onItemLongClicked (int pos) {
		selectedItem = items.get(pos).id;
		if (listener != null) {
			BrowserFragment b = ((BrowserFragment.MenuListener) listener).browser;
			b.closeOverlay();
			b.onMenuDismissed();
		}
		return true;
	}
}
