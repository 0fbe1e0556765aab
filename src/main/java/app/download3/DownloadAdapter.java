/*
 * Binds download tasks to list rows that show an icon, a name, a status line, a pause or resume
 * button, a progress bar and, in selection mode, a checkbox. bindItem draws a full row from
 * describe, progressOf and loadIcon. The payload overload of onBindViewHolder redraws only the
 * status part or the icon when notified with TITLE_TEXT or TITLE_ICON bits. loadIcon and
 * ItemUpdateConsumer share itemCache, keyed by task id: a preview loaded in the background is
 * stored there and triggers a TITLE_ICON rebind. Taps and button presses go to listener fields,
 * which are cast to DownloadListFragment callback types.
 */
package app.download3;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import p.ui.holder.ItemHolder;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import pridelin.blink.R;
import download.store.model.DownloadTask;
import app.ui.click.DebouncedClickListener;
import list.widget.BaseRecyclerAdapter;

public class DownloadAdapter extends RecyclerView.Adapter {
	public List<DownloadTask> items;
	/**
	 * Keyed by task id. An entry without a drawable marks a preview load in progress and names the
	 * resource to show meanwhile, and an entry with one holds the loaded preview.
	 */
	public final HashMap<Long, ItemIcon> itemCache = new HashMap<>();
	public ActionListener pauseListener = null;
	public SelectionListener selectionListener = null;
	public BaseRecyclerAdapter.OnItemClickListener clickListener = null;
	public BaseRecyclerAdapter.OnItemLongClickListener longClickListener = null;
	/**
	 * When true, rows show checkboxes and the pause or resume button is disabled.
	 */
	public boolean selectionMode = false;
	
	public DownloadAdapter(List<DownloadTask> items) {
		super();
		this.items = items;
	}
	
	/**
	 * Progress in tenths of a percent, only for tasks with isUnknownStatusCode status, and -1
	 * makes callers hide the bar. For example 250 of 1000 bytes gives 250, and a total of zero or
	 * less gives 1000.
	 */
	public final int progressOf(DownloadTask i) {
		if (AppUtils.isUnknownStatusCode(i.status)) {
			long totalSize = i.totalSize;
			long downloadedSize = i.downloadedSize;
			long percent = totalSize > 0 ? downloadedSize * 1000 / totalSize : 1000;
			return (int) percent;
		}
		return -1;
	}

	/**
	 * Builds the status line by status group. Running or paused tasks show the amount followed by
	 * a paused note, a waiting-for-network note, or speed with remaining time. isInformationalCode
	 * tasks show a size, success tasks show their remark, and any other status gives null.
	 */
	public final String describe(final Context context, DownloadTask i) {
		int status = i.status;
		if (AppUtils.isUnknownStatusCode(status) || AppUtils.isPausedStatus(status)) {
			final String amount;
			// With no known total only the downloaded amount is shown; otherwise downloaded and
			// total are both formatted.
			if (i.totalSize <= 0) {
				amount = context.getString(R.string.fc,
					BrowserUtils.formatFileSize(i.downloadedSize));
			} else {
				amount = context.getString(R.string.fb,
					BrowserUtils.formatFileSize(i.downloadedSize),
					BrowserUtils.formatFileSize(i.totalSize));
			}

			// The paused check comes first, so a paused task never gets the network or speed text.
			if (AppUtils.isPausedStatus(status)) {
				return context.getString(R.string.ff, amount,
					context.getString(R.string.fh));
			}
			if (AppUtils.isWaitingForNetworkStatus(status)) {
				return context.getString(R.string.ff,
					amount, context.getString(R.string.fi));
			}
			final String speed;
			// A negative speed gets a fixed placeholder text instead of a rate.
			if (i.speed < 0) {
				speed = context.getString(R.string.fg);
			} else {
				speed = BrowserUtils.formatFileSize(i.speed) + "/s";
			}
			String description;
			if (i.totalSize > 0) {
				String liveTime;
				if (i.totalSize > 0 && i.speed > 0) {
					// Remaining time in seconds, shown as seconds, minutes or hours
					int avgTime = (int) ((i.totalSize - i.downloadedSize) / i.speed);
					// Integer division truncates. For example, 6,000,000 bytes left at 50,000
					// bytes per second gives 120 seconds, which is over 60 and becomes 2 minutes
					// below.
					if (avgTime <= 60) {
						liveTime = context.getResources().getQuantityString(
							R.plurals.f , avgTime, avgTime);
					} else {
						// Values up to 120 minutes stay in minutes. For example, 7,500 seconds is
						// 125 minutes, which becomes 2 hours, and anything over 12 hours falls
						// back to the fixed text.
						avgTime /= 60;
						if (avgTime <= 120) {
							liveTime = context.getResources().getQuantityString(
								R.plurals.d, avgTime, avgTime);
						} else {
							avgTime /= 60;
							if (avgTime <= 12) {
								liveTime = context.getResources().getQuantityString(
									R.plurals.c, avgTime, avgTime);
							} else {
								liveTime = context.getString(R.string.ez);
							}
						}
					}
				} else {
					liveTime = context.getString(R.string.ez);
				}

				description = context.getString(R.string.fe,
					amount,
					speed,
					liveTime
				);
			} else {
				description = context.getString(R.string.fd,
					amount,
					speed
				);
			}
			return description;
		}
		if (AppUtils.isInformationalCode(status)) {
			// The larger of the two sizes is shown, so a task whose total stayed zero still
			// reports what it received.
			return BrowserUtils.formatFileSize(Math.max(i.downloadedSize, i.totalSize));
		}
		if (AppUtils.isSuccessCode(status)) {
			final String description;
			String stateText = i.remark;
			// A null or empty remark gets a plain text; otherwise the remark is put into a format.
			if (stateText == null || stateText.isEmpty()) {
				description = context.getString(R.string.f0);
			} else {
				description = context.getString(R.string.f2, stateText);
			}
			return description;
		}
		return null;
	}

	public final Drawable loadIcon(Context context, DownloadTask task) {
		// A cached entry bypasses the MIME type rules. A loaded preview is returned as is,
		// untinted, while a pending one returns its stored resource tinted like the defaults.
		final ItemIcon ii = itemCache.get(task.id);
		if (ii != null) {
			if (ii.icon != null) {
				return ii.icon;
			}
			Drawable d1 = ContextCompat.getDrawable(context, ii.styleRes);
			int colorControlNormal = AppUtils.resolveThemeAttr(context, R.attr.a2);
			if (d1 != null) {
				d1.setColorFilter(colorControlNormal, PorterDuff.Mode.SRC_IN);
			}
			return d1;
		}
		int default_id = R.drawable.svg_download;
		final String mimeType = task.mimeType;
		// Checks run in order and the first match wins, so an audio type never reaches the text or
		// zip rules. A null, empty or unmatched type keeps the download icon.
		if (mimeType != null && !mimeType.isEmpty()) {
			if (mimeType.startsWith("audio/")) {
				default_id = R.drawable.svg_music;
			} else if (mimeType.startsWith("video/")) {
				default_id = R.drawable.svg_video;
			} else if (mimeType.startsWith("image/")) {
				default_id = R.drawable.svg_image;
			} else if ("application/vnd.android.package-archive".equals(mimeType)) {
				default_id = R.drawable.svg_book_opened;
			} else if (mimeType.startsWith("text/") ||
						mimeType.contains("document") ||
						"application/pdf".equals(mimeType)) {
				default_id = R.drawable.svg_file;
			} else if (mimeType.contains("zip") || mimeType.contains("compress")) {
				default_id = R.drawable.svg_box;
			}
		}

		final int id = default_id;

		// For package, image and video icons a placeholder entry is cached before the load starts,
		// so the next bind takes the cache branch above and no second load starts for the same
		// task.
		if (AppUtils.isInformationalCode(task.status)) {
			// Previews are only loaded for isInformationalCode tasks whose icon is the APK, image or
			// video one.
			if (id == R.drawable.svg_book_opened || id == R.drawable.svg_image
					|| id == R.drawable.svg_video) {
				// Loads a preview in the background; the cached entry is replaced once it is ready
				itemCache.put(task.id, new ItemIcon(id));
				FileThumbnailTask thumbnailTask = new FileThumbnailTask(this, id, context, task);
				Single thumbnailSource = Single.fromCallable(thumbnailTask);
				PreviewPresentPredicate predicate = PreviewPresentPredicate.INSTANCE;
				// Results the predicate rejects are dropped, a kept result goes to
				// ItemUpdateConsumer on the main thread, and errors are discarded. The default
				// drawable below is still returned at once.
				thumbnailSource.filter(predicate)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ItemUpdateConsumer(this), ErrorIgnorer.INSTANCE);
			}
		}

		Drawable d1 = ContextCompat.getDrawable(context, id);

		int colorControlNormal = AppUtils.resolveThemeAttr(context, R.attr.a2);
		if (d1 != null) {
			d1.setColorFilter(colorControlNormal, PorterDuff.Mode.SRC_IN);
		}

		return d1;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a8, parent, false);
		// Each required child is looked up in order, starting with the checkbox. missingId ends as
		// the ID of the first one absent and is named in the thrown exception.
		int missingId = R.id.setting_item_check;
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.setting_item_check);
		if (checkBox != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.c4);
			if (icon != null) {
				ImageView arrow = (ImageView) view.findViewById(R.id.ce);
				if (arrow != null) {
					ProgressBar progress = (ProgressBar) view.findViewById(R.id.cv);
					if (progress != null) {
						RelativeLayout layout = (RelativeLayout) view;
						TextView subtitle = (TextView) view.findViewById(R.id.ez);
						if (subtitle != null) {
							TextView title = (TextView) view.findViewById(R.id.ff);
							if (title != null) {
								ItemHolder itemHolder = new ItemHolder(layout, checkBox, icon, arrow, progress, layout, subtitle, title);
								return new ViewHolder(itemHolder);
							}
							missingId = R.id.ff;
						} else {
							missingId = R.id.ez;
						}
					} else {
						missingId = R.id.cv;
					}
				} else {
					missingId = R.id.ce;
				}
			} else {
				missingId = R.id.c4;
			}
		}
		String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
		throw new NullPointerException(message);
	}
	
	public void bindItem(ViewHolder holder, final int position) {
		long startTime = SystemClock.elapsedRealtime();
		final Context context = holder.itemView.getContext();
		final DownloadTask task = getItem(position);
		
		holder.itemHolder.icon.setImageDrawable(loadIcon(context, task));
		
		// An empty name falls back to the download URL.
		holder.itemHolder.title.setText(task.name.isEmpty() ? task.url : task.name);
		holder.itemHolder.subtitle.setText(describe(context, task));
		
		int status = task.status;
		final boolean canPause = AppUtils.isUnknownStatusCode(status);
		final boolean finished = AppUtils.isInformationalCode(status);
		// The button appears only for unfinished tasks with an http or https URL. A running task
		// gets the pause icon and text, and others get play.
		if (!finished && URLUtil.isNetworkUrl(task.url)) {
			final int iconId = canPause ? R.drawable.svg_pause : R.drawable.svg_play;
			holder.itemHolder.arrow.setImageResource(iconId);
			holder.itemHolder.arrow.setEnabled(!selectionMode);
			final int stringId = canPause ? R.string.et : R.string.eu;
			holder.itemHolder.arrow.setContentDescription(context.getString(stringId));
			// The 500 millisecond value goes to DebouncedClickListener. The task is looked up by
			// the holder's position at click time, not by the bound position.
			holder.itemHolder.arrow.setOnClickListener(new ActionClickListener(500L, holder));
			holder.itemHolder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.itemHolder.arrow.setVisibility(View.GONE);
		}

		int percent = progressOf(task);
		if (percent >= 0) {
			holder.itemHolder.progress.setVisibility(View.VISIBLE);
			holder.itemHolder.progress.setProgress(percent);
		} else {
			holder.itemHolder.progress.setVisibility(View.GONE);
		}
		
        if (selectionMode) {
        	// Selection state comes from the listener by position, and with no listener the box is
        	// unchecked.
        	holder.itemHolder.checkBox.setChecked(selectionListener == null ? false :
				((DownloadListFragment.SelectionCallback) selectionListener).isSelected(position));
        	holder.itemHolder.checkBox.setVisibility(View.VISIBLE);
    	} else {
        	holder.itemHolder.checkBox.setVisibility(View.GONE);
       	}
		
        // Both handlers read the adapter position when fired, so they still report the right row
        // after items move.
        holder.itemView.setOnClickListener(new CheckClickListener(holder));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
        		return longClickListener != null &&
        			longClickListener.onItemLongClick(v, holder.getAdapterPosition());
			}
		});
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		bindItem((ViewHolder) holder, position);
	}
		
	// Payload bits for partial rebinds
	static final int TITLE_TEXT = 0x1;
	static final int TITLE_ICON = 0x1 << 1;
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List payloads) {
		ViewHolder vh = (ViewHolder) holder;
        if (payloads.isEmpty()) {
        	bindItem(vh, position);
        } else {
        	int base = 0;
        	for (final Object payload : payloads) {
        		if (payload instanceof Integer) {
        			base |= (Integer) payload;
        		}
        	}
        	
        	if (base != 0) {
        		long startTime = SystemClock.elapsedRealtime();
        		final Context context = vh.itemView.getContext();
        		final DownloadTask task = items.get(position);
        		if ((base & TITLE_TEXT) == TITLE_TEXT) {
					vh.itemHolder.subtitle.setText(describe(context, task));
					vh.itemHolder.progress.setVisibility(progressOf(task) >= 0 ? View.VISIBLE : View.GONE);
					vh.itemHolder.progress.setProgress(progressOf(task));
				}
        		if ((base & TITLE_ICON) == TITLE_ICON) {
					vh.itemHolder.icon.setImageDrawable(loadIcon(context, task));
				}
        	}
        }
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public DownloadTask getItem(int idx) {
		if (idx >= 0 && idx < items.size()) {
			return items.get(idx);
		}
		return null;
	}
	
	public interface ActionListener {
	    	
	}
	    
	public interface SelectionListener {
	
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		public ItemHolder itemHolder;
		
		public ViewHolder(ItemHolder itemHolder) {
			super(itemHolder.layout);
			this.itemHolder = itemHolder;
		}
		
	}
	
	public class ActionClickListener extends DebouncedClickListener {

	    public final ViewHolder holder;

	    public ActionClickListener(long delayMillis, ViewHolder holder) {
	        super(delayMillis);
	        this.holder = holder;
	    }

	    @Override
	    public void onDebouncedClick(View v) {
	        if (pauseListener != null) {
	        	// The listener must be a DownloadListFragment.ActionCallback, which gets the task
	        	// at the row's current position to toggle.
	        	DownloadTask task = getItem(holder.getAdapterPosition());
	        	((DownloadListFragment.ActionCallback) pauseListener).toggleTask(task);
	        }
	    }
	}

	public class CheckClickListener extends DebouncedClickListener {

		public final ViewHolder holder;

		public CheckClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override public void onDebouncedClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(v, holder.getAdapterPosition());
			}
		}
	}
}
