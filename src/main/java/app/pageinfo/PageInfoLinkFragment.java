package app.pageinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import app.browser2.ErrorLogger;
import app.qr.QrCodeGenerator;
import app.url.UrlUtils;
import pridelin.blink.R;

/**
 * Info overlay for a link. It reuses the page-info layout, hides the page-only rows and shows the
 * link URL, a fixed title and a QR code.
 */
public class PageInfoLinkFragment extends PageInfoFragment
{
	@Override public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// With no arguments an empty Bundle is used, so url is null and the link container stays
		// hidden.
		Bundle b = o_4 != null?o_4 : new Bundle();
		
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
		
		// Only links that pass hasHttpScheme get the URL row and the QR image.
		if (url != null && UrlUtils.hasHttpScheme(url)) {
			urlView.setText(url);
			titleView.setText(R.string.kd);
			containerView.setVisibility(View.VISIBLE);
			
			((d.p_2) new f.a.a.f.d.b.f_2<>(new Callable<Bitmap>() {
				public Bitmap call () { return QrCodeGenerator.encode(url); } }).
					f(f.a.a.j.a.b).b(f.a.a.a.c.b_2.a()).
					g(c.m.a.a(new d.v.a.b_2(b(), d.v.a.a.a_4)))).
					d(new f.a.a.e.c_2() {
						public void a (Object bmp) {
							// The QR bitmap is built inside the Callable and set here. Errors go
							// to ErrorLogger.instance.
							qrView.setImageTintList(null); // get rid of dark tint for showing
							qrView.setImageBitmap((Bitmap) bmp);
						} }
						, ErrorLogger.instance);
			
			urlView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) { toggleTextExpanded(v); }
			});
			urlView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick (View v) {
					Context c = O0();
					f.a.a.i.a.m(c, url, c.getString(R.string.pq));
					return true;
				}
			});
		}
	}
}
