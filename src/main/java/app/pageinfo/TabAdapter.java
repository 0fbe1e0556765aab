/*
 * Binds Tab objects to grid cards for the tab panel. Each bind fills the title and URL lines,
 * styles the card by whether the tab is restoring, and starts two background bitmap loads: the
 * preview through ThumbnailLoader and the icon through ThumbnailFetcher, both delivered on the
 * main thread. It also attaches click and touch listeners that call back through clickListener and
 * touchListener. Each load's Disposable is kept on its target view, so rebinding a recycled holder
 * cancels the earlier load.
 */
package app.pageinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.net.PageHtml;
import app.tabs.model.Tab;
import app.util.AppUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import pridelin.blink.R;
import list.widget.BaseRecyclerAdapter;
import list.widget.BaseViewHolder;
import list.widget.ItemSpec;

public class TabAdapter extends BaseRecyclerAdapter {
    /**
     * Read by TabClickListener on every tap; while null, taps do nothing.
     */
    public TabAdapter.OnTabClickListener clickListener = null;
    public TabAdapter.OnTabTouchListener touchListener;

    @SuppressLint({"WrongConstant"})
    public TabAdapter(List<Tab> tabs) {
        super(ItemSpec.fixedHeight(R.layout.card_list_view_item), tabs);
    }

    @Override
    public void bindItem(BaseViewHolder holder, Object item, int position) {
        Tab tab = (Tab) item;
        Context context = holder.itemView.getContext();
        TextView urlView = (TextView) holder.findView(R.id.f8);
        TextView titleView = (TextView) holder.findView(R.id.tab_list_item_title);
        String title;
        // A tab with no title shows its URL on both lines.
        if (tab.getTitle() == null) {
            title = tab.getUrl();
        } else {
            title = tab.getTitle();
        }

        String url = tab.getUrl();
        // For pages PageHtml recognises, the second line repeats the title instead of the URL.
        urlView.setText(PageHtml.isKnownPage(context, url) ? title : url);
        titleView.setText(title);
        ImageView thumbView = (ImageView) holder.findView(R.id.webview_thumb);
        // Cleared first so a recycled holder does not show the previous tab's preview while the
        // new one loads.
        thumbView.setImageBitmap(null);

        String thumbKey = tab.getUrl();
        ThumbnailLoader loader = new ThumbnailLoader(this, tab, url, thumbKey);
        Observable<Bitmap> source = Observable.create(loader);
        Scheduler io = Schedulers.io();
        // Loads on the io pool and delivers on the main thread, where the ImageView may be
        // touched.
        Observable<Bitmap> thumbnails = source.subscribeOn(io).observeOn(AndroidSchedulers.mainThread());
        ThumbnailBinder binder = new ThumbnailBinder(this, thumbView);
        ErrorLogger errorLogger = new ErrorLogger(this);
        replaceLoad(thumbView, thumbnails.subscribe(binder, errorLogger));

        int textColor;
        int background;
        // Style 1 is Typeface.BOLD and 0 is NORMAL, so only a restoring tab gets a bold URL line
        // and the selected colours.
        if (tab.isRestoring()) {
            urlView.setTypeface(Typeface.defaultFromStyle(1));
            textColor = AppUtils.resolveThemeAttr(context, R.attr.tab_manager_text_selected);
            background = R.drawable.tab_item_background_selected;
        } else {
            urlView.setTypeface(Typeface.defaultFromStyle(0));
            textColor = AppUtils.resolveThemeAttr(context, R.attr.a4);
            background = R.drawable.tab_item_background;
        }

        titleView.setTextColor(textColor);
        urlView.setTextColor(textColor);
        ((ViewGroup) titleView.getParent()).setBackgroundResource(background);
        ThumbnailFetcher fetcher = new ThumbnailFetcher(this, context, url, title);
        Observable<Bitmap> icons = Observable.create(fetcher).subscribeOn(io).observeOn(AndroidSchedulers.mainThread());
        // The icon load shares the error consumer and is tracked on the R.id.ca view, apart from
        // the preview's.
        replaceLoad(holder.findView(R.id.ca), icons.subscribe(new HolderThumbnailBinder(this, holder), errorLogger));

        TabClickListener tabClickListener = new TabClickListener(this, holder);
        // Taps on R.id.c_ go to TabClickListener; touches on R.id.ca go to TabTouchListener, which
        // starts drags.
        holder.findView(R.id.c_).setOnClickListener(tabClickListener);
        holder.findView(R.id.ca).setOnTouchListener(new TabTouchListener(this, holder));
    }

    /**
     * Keeps the load under the view's own id, and cancels the one it replaces, so a load for the
     * tab a recycled holder showed before cannot finish into it.
     */
    private static void replaceLoad(View view, Disposable load) {
        Object previous = view.getTag(view.getId());
        if (previous instanceof Disposable) {
            ((Disposable) previous).dispose();
        }
        view.setTag(view.getId(), load);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so a dragged tab takes the id of its new slot.
        return (long) position;
    }

    public interface OnTabTouchListener {
    }

    public interface OnTabClickListener {
    }
}
