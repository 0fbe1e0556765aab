/*
 * Shows the log files in a selectable monospaced text view that starts with device information,
 * and lets the user share them as a zip. onViewCreated collects the non-empty files written by
 * each JulLogTree planted in Timber, then shows or hides the share item and loads the first chunk.
 * Further 50-line chunks are read on an IO thread each time the user scrolls to the bottom.
 * fileIndex, filePosition and loading form a read cursor shared by loadNextChunk and its
 * background callable.
 */
package app.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import app.ui.JulLogTree;
import app.util2.ToolbarHelper;
import app.player.controls.ObservableScrollView;
import app.dialog.DialogBuilder;
import app.nav.fragment.TopBarFragment;
import app.util.AppUtils;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import timber.log.Timber;

public class LogViewFragment extends TopBarFragment {

  public static final int INITIAL_INDEX = 0;
  /**
   * Lines read per call of loadNextChunk; a 120-line file takes three calls: 50, 50, then 20,
   * after which readLine returns null and the cursor moves to the next file.
   */
  public static final int CHUNK_SIZE = 50;

  public int fileIndex = INITIAL_INDEX;
  /**
   * Set while a chunk is being read so that repeated scroll events do not start overlapping reads;
   * it is cleared in the subscriber on the main thread.
   */
  public boolean loading = false;
  /**
   * Characters already consumed from the current file, counting one extra per line for the
   * newline; reset to 0 whenever fileIndex advances.
   */
  public long filePosition = 0;
  public TextView logTextView;
  public List<File> logFiles;
  public TopNaviBarLayout naviBar;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    final Context context = requireContext();
    logTextView.setText(AppUtils.buildDeviceInfo(context));
    // Add some space
    logTextView.append("\n\n");
    ArrayList<File> fileList = new ArrayList<>();
    // Snapshot of the planted log trees
    // Timber.forest() returns an unmodifiable copy, so the loop below works on a stable snapshot.
    List<Timber.Tree> trees = Timber.forest();
    for (Timber.Tree tree : trees) {
      if (tree instanceof JulLogTree) {
        JulLogTree logTree = (JulLogTree) tree;
        ArrayList<File> treeFiles = new ArrayList<>();
        for (int i = 0; i < logTree.fileCount; i++) {
          // A pattern containing %g gets the generation number in its place, so app%g.log gives
          // app0.log and app1.log; otherwise the number is appended, so app.log gives app.log.0
          // and app.log.1.
          File file = new File(logTree.filePattern.contains("%g")
                               ? logTree.filePattern.replace("%g", String.valueOf(i))
                               : logTree.filePattern + "." + i);
          if (file.exists() && file.isFile()) {
            treeFiles.add(file);
          }
        }
        fileList.addAll(treeFiles);
      }
    }
    // Empty files are dropped, so an empty logFiles means there is nothing to read or share.
    List<File> existingFiles = new ArrayList<>();
    for (File tmpFile : fileList) {
      if (tmpFile.exists() && tmpFile.isFile() && tmpFile.length() > 0L) {
        existingFiles.add(tmpFile);
      }
    }
    logFiles = existingFiles;

    // Show the share item only when there is something to share
    boolean hasLogs = !logFiles.isEmpty();
    // Only items of type 0 are touched, and only when their visibility disagrees with hasLogs; the
    // matching NaviItem's visible flag is updated too, so the bar's item list agrees with the
    // view.
    for (TopNaviBarLayout.NaviItem item : naviBar.items) {
      if (item.type == 0) {
        int id = item.id;
        View itemView = naviBar.findViewById(id);
        if (itemView != null && hasLogs != (itemView.getVisibility() == View.VISIBLE)) {
          itemView.setVisibility(hasLogs ? View.VISIBLE : View.GONE);
          for (TopNaviBarLayout.NaviItem other : naviBar.items) {
            if (other.id == id) {
              other.visible = hasLogs;
              break;
            }
          }
        }
      }
    }

    loadNextChunk();
  }

  @Override
  public void configureTopBar(TopNaviBarLayout topBarLayout) {
    // Kept for onViewCreated, which shows or hides the share item once the log files are known.
    naviBar = topBarLayout;
    ToolbarHelper.setTitle(topBarLayout, R.string.dk);

    Context context = requireContext();
    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.svg_share_android);
    topBarLayout.addNaviItem(new TopNaviBarLayout.NaviItem(1, 0,
                                                           drawable,
                                                           getString(R.string.an)), v -> shareLogs());
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container) {
    ObservableScrollView scrollView = new ObservableScrollView(requireContext());
    FrameLayout.LayoutParams scrollParams =
      new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Objects.requireNonNull(scrollView, "Can not initial ViewAnchor<T> with a null view");
    boolean scrollParamsRelative = (Object) scrollParams instanceof RelativeLayout.LayoutParams;
    scrollView.setLayoutParams(scrollParams);
    scrollView.setFillViewport(true);
    scrollView.setScrollViewListener(new ListenerHolder(this));

    TextView textView = new TextView(requireContext());
    ViewGroup.LayoutParams textParams =
      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    Objects.requireNonNull(textView, "Can not initial ViewAnchor<T> with a null view");
    boolean textParamsRelative = textParams instanceof RelativeLayout.LayoutParams;
    boolean textParamsMargin = textParams instanceof ViewGroup.MarginLayoutParams;
    textView.setLayoutParams(textParams);
    final int padding = AppUtils.dpToPxOrZero(requireContext(), 16f);
    textView.setPaddingRelative(padding, padding, padding, padding);
    textView.setTextIsSelectable(true);
    textView.setTypeface(Typeface.MONOSPACE);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                         requireContext().getResources().getDimensionPixelSize(R.dimen.a6));
    AppUtils.setPrimaryTextColor(textView);

    // onViewCreated and loadNextChunk append into this view.
    logTextView = textView;

    scrollView.addView(textView);

    return scrollView;
  }

  public final void loadNextChunk() {
    // Ignore calls while async operation in progress or no more logs available
    if (loading || fileIndex < 0 || fileIndex >= logFiles.size()) {
      return;
    }

    loading = true;

    // Runs on an IO thread and returns the text it read; it advances fileIndex and filePosition
    // itself, so each call resumes where the previous one stopped.
    Callable<String> readChunk = () -> {
      InputStreamReader isReader = null;
      BufferedReader reader = null;
      StringBuilder sb = new StringBuilder();
      // A file removed since onViewCreated is skipped: the cursor moves to the next file and this
      // chunk comes back empty.
      if (!logFiles.get(fileIndex).exists()) {
        fileIndex++;
        filePosition = 0;
      } else {
        try {
          isReader = new InputStreamReader(new FileInputStream(logFiles.get(fileIndex)), "UTF-8");
          reader = new BufferedReader(isReader);
        } catch (IOException e) {
          e.printStackTrace();
        }
        String line = null;
        try {
          // The reader is reopened on each call, so it first skips to the saved position; skip
          // returns the count actually skipped, and that count becomes the new base.
          filePosition = reader.skip(filePosition);
          for (int i = 0; i < CHUNK_SIZE; i++) {
            line = reader.readLine();
            if (line == null) {
              break;
            }
            // The +1 counts the line terminator that readLine strips, so lines of 10 and 7
            // characters move the position by 11 and then 8.
            filePosition += line.length() + 1;
            sb.append(line).append("\n");
          }
          // line is null only when the file ran out before 50 lines, which moves the cursor to the
          // start of the next file; after a full chunk the cursor stays in this file.
          if (line == null) {
            fileIndex++;
            filePosition = 0;
          }
          reader.close();
          isReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      return sb.toString();
    };

    ((ObservableSubscribeProxy) Observable.fromCallable(readChunk)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner()))))
        .subscribe(str -> {
          // Clearing the flag only after the text arrives on the main thread lets the next scroll
          // to the end ask for another chunk.
          loading = false;
          logTextView.setTextIsSelectable(false);
          logTextView.append((CharSequence) str);
          logTextView.setTextIsSelectable(true);
        }, ErrorLogConsumer.INSTANCE);
  }

  public void shareLogs() {
    // Zip the log files together with the device info and share the archive

    if (logFiles.size() <= 0) {
      return;
    }

    final DialogBuilder progressDialog = DialogBuilder.create(requireContext());
    progressDialog.setLoading(R.string.r3);
    // The dialog cannot be closed by back or by touching outside it; it is passed to both the
    // success and the error consumer.
    progressDialog.setCancelable2(false);
    progressDialog.params.canceledOnOutside = false;
    progressDialog.show();

    File firstFile = logFiles.get(0);
    // The zip is written next to the first log file and named with a yyyyMMdd-HHmmss timestamp of
    // the current time.
    File logsDirectory = firstFile.getParentFile();

    // Prepare info
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
    String zipFileName = "blink-log-"+sdf.format(System.currentTimeMillis())+".zip";
    File zipFile = new File(logsDirectory, zipFileName);
    String deviceInfo = AppUtils.buildDeviceInfo(requireContext());

    // ZipInfoTask gets the files, device info and target file, and its result reaches
    // SendReportCallback on the main thread, with errors going to ErrorConsumer; AutoDispose ends
    // the subscription with the view lifecycle.
    ZipInfoTask zipTask = new ZipInfoTask(this, logsDirectory, deviceInfo, logFiles, zipFile);
    ((ObservableSubscribeProxy) Observable.fromCallable(zipTask)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner()))))
          .subscribe(new SendReportCallback(this, zipFile, progressDialog),
             new ErrorConsumer(this, progressDialog));
  }

  public void onContentScrolled(ObservableScrollView scrollView) {
    int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
    int height = scrollView.getHeight();
    // Load the next chunk once scrolled to the very end
    if (bottom - (scrollView.getScrollY() + height) == 0) {
      loadNextChunk();
    }
  }
}
