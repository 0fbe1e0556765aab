/*
 * Reuses the page-info overlay to add a link section. After the parent sets up the page rows, this
 * hides the certificate, cookies, site-config and script rows. For an http(s) "link_url", it shows
 * the link under a fixed heading, with a QR code rendered off the main thread.
 */
package app.pageinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.log.ErrorLogger;
import app.qr.QrCodeGenerator;
import app.url.UrlUtils;
import app.util.AppUtils;
import pridelin.blink.R;

public class PageInfoLinkFragment extends PageInfoFragment
{
	@Override public void onViewCreated (View view, Bundle savedInstanceState) {
		// Must run first: the parent assigns certificateView and the other row fields, and may
		// make them visible before they are hidden here.
		super.onViewCreated(view, savedInstanceState);
		
		Bundle b = getArguments() != null?getArguments() : new Bundle();
		
		String url = b.getString("link_url");
		String text = b.getString("link_title");
		
		TextView urlView = view.findViewById(R.id.page_info_link_url);
		TextView titleView = view.findViewById(R.id.page_info_link_title);
		ImageView qrView = view.findViewById(R.id.page_info_link_qr);
		ViewGroup containerView = view.findViewById(R.id.page_info_link_container);
		
		certificateView.setVisibility(View.GONE);
		cookiesView.setVisibility(View.GONE);
		siteConfigView.setVisibility(View.GONE);
		scriptView.setVisibility(View.GONE);
		
		// The link container is made visible only for http(s) links; otherwise it keeps its layout
		// default.
		if (url != null && UrlUtils.hasHttpScheme(url)) {
			urlView.setText(url);
			titleView.setText(R.string.kd);
			containerView.setVisibility(View.VISIBLE);
			
			// Same pipeline as the parent, but it encodes the raw link: encoding on io, the bitmap
			// applied on the main thread, disposed with the lifecycle.
			Maybe.fromCallable(new Callable<Bitmap>() {
				public Bitmap call () { return QrCodeGenerator.encode(url); } }).
					subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
					to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))).
					subscribe(new Consumer<Object>() {
						public void accept (Object bmp) {
							qrView.setImageTintList(null); // get rid of dark tint for showing
							qrView.setImageBitmap((Bitmap) bmp);
						} }
						, ErrorLogger.INSTANCE);
			
			urlView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) { toggleTextExpanded(v); }
			});
			urlView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick (View v) {
					// The context is fetched at press time, so the fragment must still be
					// attached.
					Context c = requireContext();
					AppUtils.copyToClipboard(c, url, c.getString(R.string.pq));
					return true;
				}
			});
		}
	}
}
