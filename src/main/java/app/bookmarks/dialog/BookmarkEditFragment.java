/*
 * Edit-form page of BookmarkDialog: it fills title, url and folder from the shared
 * BookmarkViewModel and reports user actions back only through the view model's sources. Save
 * validates the input and posts an EditRequest to resultSource, and cancel posts null. The R.id.er
 * button posts the bookmark id to folderRequestSource. Tapping the folder label stores the current
 * folder in folderName and then switches the pager to page 1. The label's hint holds the real
 * folder name while its text may be a placeholder, so the code reads the hint.
 */
package app.bookmarks.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.config.HistoryItem;
import app.nav.fragment.DetachableFragment;
import app.net.PageHtml;
import app.ui.util.UiUtils;
import app.url.UrlUtils;

import pridelin.blink.R;

public class BookmarkEditFragment extends DetachableFragment {
    public BookmarkViewModel viewModel;
    public EditText titleInput;
    public EditText urlInput;
    public CheckBox saveCheckBox;
    public TextView folderLabel;
    /**
     * Uptime of the last accepted save tap, used by the 300 ms guard.
     */
    public long lastClickTime;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.j, viewGroup, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects to be a child of BookmarkDialog; without a parent the view model stays null.
        Fragment parent = this.getParentFragment();
        if (parent != null) {
            this.viewModel = new ViewModelProvider(parent).get(BookmarkViewModel.class);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        // remember the form height so the folder page can match it
        view.post(new Runnable() {
            @Override
            public final void run() {
                // Read after layout has run, so the real height is known; FolderPickerFragment
                // sizes its root view from this value.
                viewModel.contentHeight = view.getHeight();
            }
        });
        ((TextView) view.findViewById(R.id.page_info_page_title)).setText(viewModel.bookmark.id == -1 ? R.string.a : R.string.p3);
        // The R.id.er button is visible (0) only for a stored bookmark and gone (8) for a new one
        // with id -1.
        view.findViewById(R.id.er).setVisibility(viewModel.bookmark.id != -1 ? 0 : 8);
        this.titleInput = (EditText) view.findViewById(R.id.b1);
        this.urlInput = (EditText) view.findViewById(R.id.b3);
        this.folderLabel = (TextView) view.findViewById(R.id.f2);
        this.saveCheckBox = (CheckBox) view.findViewById(R.id.aj);
        this.folderLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onFolderLabelClick();
            }
        });
        view.findViewById(R.id.eu).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSaveClick();
            }
        });
        view.findViewById(R.id.eo).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCancelClick();
            }
        });
        view.findViewById(R.id.er).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onFolderRequest();
            }
        });
        HistoryItem bookmark = this.viewModel.bookmark;
        this.titleInput.setText(bookmark.getTitle());
        this.urlInput.setText(bookmark.getUrl());
        showFolder(bookmark.folder);
        // Observed with the view lifecycle owner, so picker updates stop once this view is
        // destroyed.
        this.viewModel.folderNameData.observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object obj) {
                showFolder((String) obj);
            }
        });
    }

    /**
     * A null or empty folder leaves an empty hint and shows the R.string.l3 text; a real name goes
     * into both hint and text.
     */
    public final void showFolder(String folder) {
        if (folder != null && !folder.isEmpty()) {
            this.folderLabel.setHint(folder);
            this.folderLabel.setText(folder);
            return;
        }
        this.folderLabel.setHint("");
        this.folderLabel.setText(getString(R.string.l3));
    }

    public void onFolderRequest() {
        BookmarkViewModel bookmarkViewModel = this.viewModel;
        // Pushes the bookmark id, which the dialog then deletes.
        bookmarkViewModel.folderRequestSource.setValue(bookmarkViewModel.bookmark.id);
    }

    public void onCancelClick() {
        // Null is the cancel signal; the dialog dismisses without saving.
        this.viewModel.resultSource.setValue(null);
    }

    public void onSaveClick() {
        // ignore taps that come within 300 ms of the last one
        if (SystemClock.uptimeMillis() - this.lastClickTime >= 300) {
            // The time is stored before validation, so a tap rejected for an empty field still
            // starts a new 300 ms window; taps at 1000 and 1200 ms run only once.
            this.lastClickTime = SystemClock.uptimeMillis();
            String title = this.titleInput.getText().toString();
            if (TextUtils.isEmpty(title)) {
                UiUtils.shakeView(this.titleInput);
                return;
            }
            // An empty result after normalizing with the settings' default scheme is rejected like
            // an empty title.
            String url = UrlUtils.normalizeUrl(this.urlInput.getText().toString(), PageHtml.getSettings().getDefaultScheme());
            if (TextUtils.isEmpty(url)) {
                UiUtils.shakeView(urlInput);
                return;
            }
            BookmarkViewModel bookmarkViewModel = viewModel;
            // The hint, not the text, holds the folder, so "no folder" is sent as an empty string.
            String folder = folderLabel.getHint().toString();
            boolean isChecked = saveCheckBox.isChecked();
            MutableLiveData<BookmarkViewModel.EditRequest> resultSource = bookmarkViewModel.resultSource;
            resultSource.setValue(new BookmarkViewModel.EditRequest(bookmarkViewModel.bookmark.id, url, title, folder, bookmarkViewModel.position, isChecked));
        }
    }

    public void onFolderLabelClick() {
        // Stored so the picker can highlight the current folder and always list it.
        this.viewModel.folderName = this.folderLabel.getHint().toString();
        this.viewModel.selectIndex(1);
    }
}
