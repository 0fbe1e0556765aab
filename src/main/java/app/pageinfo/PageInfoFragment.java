/*
 * Shows a page-info overlay built from the "url", "title" and "flag" arguments. onViewCreated
 * binds the views, colours the decoded URL, decides which rows (URL, QR, script, certificate,
 * cookies) are visible, and renders a QR bitmap off the main thread. Each row's click handler
 * casts listener to BrowserFragment.PageInfoListener and closes the overlay through its browser.
 * It then opens a dialog or fragment based on the browser's current URL or tab, not on the
 * arguments. Clicks do nothing until listener is set, and onDestroy clears it.
 */
package app.pageinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.concurrent.Callable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.browser2.BrowserFragment;
import app.browser2.CookieClickListener;
import app.tabs.model.Tab;
import app.browser2.DomainResultListener;
import app.log.ErrorLogger;
import app.browser2.QrCodeDialogFragment;
import app.browser2.SessionHolder;
import app.config2.CloudConfig;
import app.dialog.DialogBuilder;
import app.net.PageHtml;
import app.qr.QrCodeGenerator;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptPattern;
import app.tabs2.TabHostFragment;
import app.settings.DomainListFragment;
import app.settings.SiteSettingsFragment;
import app.url.UrlUtils;
import app.util.AppUtils;
import pridelin.blink.R;

public class PageInfoFragment extends OverlayFragment
{
	/**
	 * Bit flags packed into the "flag" argument. SECURE enables the certificate row and the green
	 * https colouring, and PRIVATE picks the alternate site-config label. For example, flag 3 sets
	 * both.
	 */
	public static final int
			NONE = 0x00,
			SECURE = 0x01, PRIVATE = 0x02;
	
	public TextView titleView, urlView,
			certificateView, cookiesView, siteConfigView, scriptView;
	public ImageView qrView;
	
	/**
	 * When non-null, this must be a BrowserFragment.PageInfoListener, because every click handler
	 * casts it. While it is null, every click handler returns without acting.
	 */
	public Listener listener = null;
	
	
	
	@Override public View createContentView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.af, container, false);
	}
	
	@Override public void onViewCreated (View view, Bundle savedInstanceState) {
		titleView = (TextView) view.findViewById(R.id.page_info_page_title);
		urlView = (TextView) view.findViewById(R.id.page_info_page_url);
		certificateView = (TextView) view.findViewById(R.id.page_info_certificate);
		cookiesView = (TextView) view.findViewById(R.id.page_info_cookies);
		siteConfigView = (TextView) view.findViewById(R.id.page_info_site_config);
		scriptView = (TextView) view.findViewById(R.id.page_info_script);
		qrView = (ImageView) view.findViewById(R.id.page_info_page_qr);
		
		// Missing arguments fall back to an empty bundle, so url and title become null and flag
		// becomes 0.
		Bundle b = getArguments() != null?getArguments() : new Bundle();
		
		String url = b.getString("url");
		String title = b.getString("title");
		int flag = b.getInt("flag");
		
		boolean secure = (flag & SECURE) != 0;
		boolean privateConfig = (flag & PRIVATE) != 0;
		
		boolean isHttp = UrlUtils.hasHttpScheme(url);
		// A page counts as internal when it is not http(s) and PageHtml recognises it. Internal
		// pages hide the URL, QR and script rows, just as a null or empty URL does.
		boolean isInternal = !isHttp && PageHtml.isKnownPage(requireContext(), url);
		
		Context context = requireContext();
		if (isInternal || url == null || url.isEmpty()) {
			urlView.setVisibility(View.GONE);
			qrView.setVisibility(View.GONE);
			scriptView.setVisibility(View.GONE);
		} else {
			// The displayed text is URL-decoded, while the span offsets below are computed on the
			// raw url string.
			SpannableString urlText = new SpannableString(Uri.decode(url));
			
			// Colours characters 0 to 5, the "https" scheme, green only when the page is flagged
			// SECURE and the scheme really is https.
			if (secure && UrlUtils.hasHttpsScheme(url)) {
				// color the secure scheme
				urlText.setSpan(new ForegroundColorSpan(Color.parseColor("#238e45")), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			
			int hostStart = url.indexOf("://") + 3, hostEnd = url.indexOf('/', hostStart);
			if (hostStart < hostEnd) {
				// Gives the host the title's default text colour.
				urlText.setSpan(new ForegroundColorSpan(titleView.getTextColors().getDefaultColor()), hostStart, hostEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
			}
			
			urlView.setText(urlText);
			urlView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) { toggleTextExpanded(v); }
			});
			urlView.setOnLongClickListener(new View.OnLongClickListener() {
				// A long press copies the raw, undecoded url, not the decoded text shown.
				@Override public boolean onLongClick (View v) { AppUtils.copyResourceToClipboard(context, url, R.string.pq); return true; }
			});
			// The QR view is hidden for URLs longer than 512 characters.
			qrView.setVisibility(url.length() > 512? View.GONE : View.VISIBLE);
			qrView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) { onQrClicked(); }
			});
			
			int scriptVisibility = View.GONE;
			// The script row appears only for http(s) URLs whose host is not on the cloud script
			// whitelist and that at least one stored ScriptPattern applies to. The scan stops at
			// the first match.
			if (isHttp) {
				CloudConfig cloud = CloudConfig.getInstance();
				if (!cloud.matchesAny(cloud.scriptWhiteList, cloud.extractHost(url))) {
					ScriptDatabase store = SessionHolder.getSession().dataStore;
					boolean hasScript = false;
					if (!url.isEmpty()) {
						Iterator<ScriptPattern> iterator = store.patternList.patterns.iterator();
						while (iterator.hasNext()) {
							if (iterator.next().appliesTo(url)) {
								hasScript = true;
								break;
							}
						}
					}
					if (hasScript) { scriptVisibility = View.VISIBLE; }
				}
			}
			
			scriptView.setVisibility(scriptVisibility);
			scriptView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) { onScriptClicked(); }
			});
			
			// The QR code encodes the decoded display text, not the raw url.
			String urlS = urlText.toString();
			// Encoding runs on the io scheduler and the bitmap is applied on the main thread.
			// AutoDispose ties the subscription to this fragment's lifecycle, so the callback does
			// not run after disposal. Errors go to ErrorLogger, and a null bitmap completes the
			// Maybe without calling the consumer.
			Maybe.fromCallable(new Callable<Bitmap>() {
				public Bitmap call () { return QrCodeGenerator.encode(urlS); } }).
					subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
					to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle()))).
					subscribe(new Consumer<Object>() {
						public void accept (Object bmp) {
							qrView.setImageTintList(null); // get rid of dark tint for showing
							qrView.setImageBitmap((Bitmap) bmp);
						} }
						, ErrorLogger.INSTANCE);
		}
		titleView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick (View v) {
				// Copies only a non-empty title, but always consumes the long press.
				if (title != null && !title.isEmpty()) {
					AppUtils.copyToClipboard(context, title, context.getString(R.string.pp));
				}
				return true;
			} });
		// A missing or empty title shows a fallback string instead.
		String displayTitle = title == null || title.isEmpty()? context.getString(R.string.qg) : title;
		
		titleView.setText(displayTitle);
		
		siteConfigView.setText(privateConfig? R.string.mf : R.string.me);
		siteConfigView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick (View v) { onSiteConfigClicked(); }
		});
		
		// The certificate row depends only on the SECURE flag, and the cookies row only on the
		// http(s) scheme.
		certificateView.setVisibility(secure? View.VISIBLE : View.GONE);
		certificateView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick (View v) { onCertificateClicked(); }
		});
		cookiesView.setVisibility(isHttp? View.VISIBLE : View.GONE);
		cookiesView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick (View v) { onCookiesClicked(); }
		});
	}
	
	/**
	 * Reads the cookies for the browser's current URL, not the argument URL. If cookies exist, the
	 * dialog shows them with copy, cancel and a neutral button handled by CookieClickListener;
	 * otherwise it shows a plain notice. An empty host shows nothing, although the overlay is
	 * already closed.
	 */
	public void onCookiesClicked () {
		if (listener != null) {
			BrowserFragment.PageInfoListener pageInfoListener = (BrowserFragment.PageInfoListener) listener;
			pageInfoListener.browser.closeOverlay();
			BrowserFragment browser = pageInfoListener.browser;
			String url = browser.getCurrentUrl();
			String host = UrlUtils.getHost(url);
			if (!host.isEmpty()) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
				DialogBuilder dialog;
				if (cookie != null && !cookie.isEmpty()) {
					dialog = DialogBuilder.create(browser.requireContext());
					dialog.params.title = browser.getString(R.string.oz, host);
					dialog.params.message = cookie;
					dialog.setPositiveButton(R.string.q, (v, r) -> AppUtils.copyToClipboard(browser.requireContext(), cookie, browser.getString(R.string.pp)));
					dialog.setNegativeButtonListener(android.R.string.cancel, null);
					dialog.setNeutralButton(R.string.s, new CookieClickListener(browser, cookie, cookieManager, url, host));
				} else {
					dialog = DialogBuilder.create(browser.requireContext());
					dialog.params.title = browser.getString(R.string.oz, host);
					dialog.setMessage(R.string.iu);
					dialog.setPositiveButton(android.R.string.ok, null);
				}
				dialog.show();
			}
		}
	}
	
	/**
	 * Takes the certificate from the browser's current tab. A null tab or certificate shows a
	 * fallback message instead of the details.
	 */
	public void onCertificateClicked () {
		if (listener != null) {
			BrowserFragment.PageInfoListener pageInfoListener = (BrowserFragment.PageInfoListener) listener;
			pageInfoListener.browser.closeOverlay();
			BrowserFragment browser = pageInfoListener.browser;
			Tab page = browser.getCurrentTab();
			SslCertificate certificate;
			if (page == null) {
				certificate = null;
			} else {
				certificate = page.getCertificate();
			}
			CharSequence message;
			if (certificate != null) {
				// Dates are formatted as a long date with a short time in the default locale.
				DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
				// The HTML string resource takes seven arguments in order: issued-to CN, O and OU,
				// issued-by CN and O, then the not-before and not-after dates. Each name field
				// falls back to " - ".
				message = Html.fromHtml(browser.getString(R.string.ci,
						AppUtils.orDefault(certificate.getIssuedTo().getCName(), " - "),
						AppUtils.orDefault(certificate.getIssuedTo().getOName(), " - "),
						AppUtils.orDefault(certificate.getIssuedTo().getUName(), " - "),
						AppUtils.orDefault(certificate.getIssuedBy().getCName(), " - "),
						AppUtils.orDefault(certificate.getIssuedBy().getOName(), " - "),
						dateFormat.format(certificate.getValidNotBeforeDate()),
						dateFormat.format(certificate.getValidNotAfterDate())));
			} else {
				message = browser.getString(R.string.jg);
			}
			DialogBuilder dialog = DialogBuilder.create(browser.requireContext());
			dialog.setTitle(R.string.cj);
			dialog.params.message = message;
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show();
		}
	}
	
	/**
	 * With a non-empty, non-local URL that has a host, opens SiteSettingsFragment for that host,
	 * marked draggable. A non-local URL with an empty host opens nothing. A null, empty or local
	 * URL opens DomainListFragment instead.
	 */
	public void onSiteConfigClicked () {
		if (listener != null) {
			BrowserFragment.PageInfoListener pageInfoListener = (BrowserFragment.PageInfoListener) listener;
			pageInfoListener.browser.closeOverlay();
			BrowserFragment browser = pageInfoListener.browser;
			String url = browser.getCurrentUrl();
			if (url != null && !url.isEmpty() && !UrlUtils.isLocalUrl(url)) {
				String host = UrlUtils.getHost(url);
				if (!TextUtils.isEmpty(host)) {
					// The "domain" result listener is registered with browser as lifecycle owner
					// before the settings fragment replaces the container, so it is in place when
					// that fragment posts its result.
					browser.getParentFragmentManager().setFragmentResultListener("domain", browser, new DomainResultListener(browser, host));
					Bundle args = new Bundle();
					args.putString("domain", host);
					args.putBoolean("draggable", true);
					AppUtils.replaceFragment(browser, R.id.fragment_container, SiteSettingsFragment.class, args, SiteSettingsFragment.class.getSimpleName());
				}
			} else {
				AppUtils.replaceFragment(browser, R.id.fragment_container, DomainListFragment.class, null, DomainListFragment.class.getSimpleName());
			}
		}
	}
	
	public void onScriptClicked () {
		if (listener != null) {
			BrowserFragment.PageInfoListener pageInfoListener = (BrowserFragment.PageInfoListener) listener;
			pageInfoListener.browser.closeOverlay();
			BrowserFragment browser = pageInfoListener.browser;
			String url = browser.getCurrentUrl();
			Bundle args = new Bundle();
			// Known internal pages pass a null url, so TabHostFragment receives no page address
			// for them.
			args.putString("url", PageHtml.isKnownPage(browser.requireContext(), url) ? null : url);
			TabHostFragment dialog = new TabHostFragment();
			dialog.setArguments(args);
			dialog.show(browser.getChildFragmentManager(), TabHostFragment.class.getSimpleName());
		}
	}
	
	public void onQrClicked () {
		if (listener != null) {
			BrowserFragment.PageInfoListener pageInfoListener = (BrowserFragment.PageInfoListener) listener;
			pageInfoListener.browser.closeOverlay();
			BrowserFragment browser = pageInfoListener.browser;
			String url = browser.getCurrentUrl();
			// Opens the QR dialog only for a non-empty current URL; it is shown in the browser's
			// child fragment manager with no tag.
			if (url != null && !url.isEmpty()) {
				Bundle args = new Bundle();
				args.putString("url", url);
				QrCodeDialogFragment dialog = new QrCodeDialogFragment();
				dialog.setArguments(args);
				dialog.show(browser.getChildFragmentManager(), null);
			}
		}
	}
	
	
	
	/**
	 * Dropping the listener makes any later click callback a no-op.
	 */
	@Override public void onDestroy () {
		if (listener != null) {
			listener = null;
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * A max of two lines or fewer counts as collapsed, so "expanded" here means the view is about
	 * to expand. Steps are min(3, length/120), the text size is 14 minus the steps in sp, and max
	 * lines are ceil(3 + 1.5 × steps). For example, 300 characters gives 2 steps, 12 sp and 6
	 * lines, while 500 characters caps at 3 steps, 11 sp and 8 lines. Collapsing restores 2 lines
	 * at 14 sp.
	 */
	public void toggleTextExpanded (View v) {
		TextView t = (TextView) v;
		boolean expanded = t.getMaxLines() <= 2;
		float reductionFactor;
		if (expanded) {
			int maxLines = 3;
			int reductionFactoriTime = Math.min(maxLines, t.getText().length() / 120);
			reductionFactor = 14 - reductionFactoriTime;
			t.setMaxLines((int) Math.ceil(3 + reductionFactoriTime * 1.5));
		} else {
			t.setMaxLines(2);
			reductionFactor = 14;
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, reductionFactor); // smaller text for longer expanded text
	}
	
	
	
	
	/**
	 * A marker interface with no methods; the listener field holding it is always cast to
	 * BrowserFragment.PageInfoListener before use.
	 */
	public interface Listener
	{
	}
}
