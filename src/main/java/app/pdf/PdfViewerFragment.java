/*
 * Shows a PDF passed in the fragment arguments inside a full-size PdfPageView under a top bar.
 * createContentView builds the page view and configureTopBar keeps the toolbar, and onViewCreated
 * relies on both being set, since it titles the toolbar and hands a PdfRenderer to the view. The
 * document is opened from a file or content URI as a read-only descriptor. Any earlier renderer is
 * closed first, and the view's URI and page cache are reset before it is redrawn. In night mode a
 * half-transparent black foreground dims the pages.
 */
package app.pdf;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import app.net.PageHtml;
import app.util2.BrowserUtils;
import app.nav.fragment.TopBarFragment;
import app.ui.util.NaviBarBinder;

/**
 * PdfRenderer exists only from API 21, so the class is marked for that level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfViewerFragment extends TopBarFragment {

    public PdfPageView pdfView;

    public TopNaviBarLayout toolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String pdfPath = getArguments() == null? null : getArguments().getString("pdfPath");
        final String pdfName = getArguments() == null? null : getArguments().getString("pdfName");
        // Without a pdfPath argument nothing is opened and the title stays unset.
        if (pdfPath == null) {
            return;
        }
        final Uri uri = Uri.parse(pdfPath);
        // An explicit pdfName wins; otherwise the title comes from the URI's display name.
        final String name = pdfName == null?
                BrowserUtils.getDisplayName(requireContext(), uri) : pdfName;
        toolbar.setTitle(name);
        try {
            ParcelFileDescriptor descriptor;
            // Only file and content URIs are opened; any other scheme, or a file URI with no path,
            // leaves descriptor null, so the view keeps what it had.
            if ("file".equals(uri.getScheme())) {
                final String path = uri.getPath();
                if (path != null) {
                    descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                } else {
                    descriptor = null;
                }
            } else if ("content".equals(uri.getScheme())) {
                descriptor = pdfView.getContext().getContentResolver().openFileDescriptor(uri, "r");
            } else {
                descriptor = null;
            }
            if (descriptor != null) {
                // release the previous document before showing the new one
                final PdfRenderer renderer = pdfView.renderer;
                if (renderer != null) {
                    renderer.close();
                    pdfView.renderer = null;
                }
                // The old renderer is already closed at this point, so if opening fails the view
                // is left without one. The descriptor is closed and the error rethrown, where an
                // IOException is caught below and a RuntimeException leaves this method.
                try {
                    pdfView.renderer = new PdfRenderer(descriptor);
                } catch (IOException | RuntimeException e) {
                    descriptor.close();
                    throw e;
                }
                pdfView.uri = uri.toString();
                pdfView.cachedPages = null;
                pdfView.invalidate();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        pdfView = new PdfPageView(requireContext());
        pdfView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (PageHtml.getSettings().isNightMode()) {
            pdfView.setForeground(new ColorDrawable(0x80000000));
        }
        return pdfView;
    }

    @Override
    public boolean showTopBar() {
        return true;
    }

    @Override
    public void configureTopBar(TopNaviBarLayout toolbar) {
        this.toolbar = toolbar;
        if (toolbar != null) {
            NaviBarBinder.setupNaviBar(toolbar, toolbar.getContext().getString(R.string.af));
        }
    }
}
