/*
 * A dialog fragment holding a two-page ViewPager2 whose pages are switched only by the view
 * model's pageIndex, since swiping is disabled. On view creation it stores the url argument in the
 * view model, loads the script list for it from a Single tied to the view model's scope, and
 * observes menu actions. Each action is chosen by the item's index. Index 3 opens the script list,
 * 2 toggles the current script on or off and saves it, 0 and 1 open the script editor for the url
 * or for the current script, and -1 runs a script menu command in the current web page.
 */
package app.tabs2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import pridelin.blink.R;

import app.browser2.BrowserFragment;
import app.browser2.BrowserRef;
import app.script.ScriptEditorFragment;
import app.script.ScriptListFragment;
import app.ui.ResponsiveDialogFragment;
import app.util.AppUtils;
import app.browser2.SessionHolder;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptMeta;
import app.dialog.DialogBuilder;
import l.c.e.layout.ViewBuilder;
import app.browser.tab.BrowserWebView;

public class TabHostFragment extends ResponsiveDialogFragment {

    public TabViewModel viewModel;
    public ViewPager2 viewPager;
    /**
     * Set by the host; for menu commands it must be a BrowserRef, which supplies the browser and
     * its web view.
     */
    public Callback callback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager.setUserInputEnabled(false);

        final TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);

        // get target url from arguments
        final Bundle args = getArguments();
        // An absent or empty argument bundle leaves the url null.
        final String url = args == null || args.isEmpty()? null : args.getString("url");

        viewModel.url = url;

        MutableLiveData<List<ScriptMeta>> source = viewModel.itemsSource;
        ((SingleSubscribeProxy) Single.fromCallable(new FilteredListLoader(viewModel, url))
                .to(AutoDispose.autoDisposable(viewModel)))
                .subscribe(new ListObserver(viewModel, source), ErrorLogger.INSTANCE);

        // Each new index scrolls the pager with animation, which is the only way pages change.
        viewModel.pageIndex.observe(this.getViewLifecycleOwner(),
                o -> viewPager.setCurrentItem(o, true));

        viewModel.actions.observe(this.getViewLifecycleOwner(), o -> {
            final DialogBuilder.ListItem item = o;
            final int index = item.index;
            if (index == 3) {
                // Navigation needs a visible fragment to replace from; without one the dialog
                // stays open and nothing happens.
                final Fragment parent = AppUtils.findVisibleFragment(requireActivity());
                if (parent != null) {
                    dismiss();
                    AppUtils.replaceFragment(parent, R.id.fragment_container, ScriptListFragment.class, null, ScriptListFragment.class.getSimpleName());
                }
            }
            else if (index == 2) {
                final TabViewModel viewModel1 = viewModel;
                final ScriptMeta script = viewModel1.currentItem.getValue();
                if (script != null) {
                    // The flag is flipped on the held ScriptMeta itself, then published to
                    // favoriteSource and written to the database by id.
                    final boolean enabled = script.enabled = !script.enabled;
                    viewModel1.favoriteSource.setValue(enabled);
                    ((ScriptDatabase) viewModel1.repository).setEnabled(script.id, script.enabled);
                }
            }
            else if (index == 0 || index == 1) {
                final Fragment parent = AppUtils.findVisibleFragment(requireActivity());
                if (parent != null) {
                    dismiss();
                    final Bundle bundle;
                    if (index == 0) {
                        bundle = new Bundle();
                        bundle.putString("url", viewModel.url);
                    } else {
                        // With no current script, getCurrentId returns NONE, so the editor
                        // receives id 0.
                        final int id = viewModel.getCurrentId();
                        bundle = new Bundle();
                        bundle.putInt("id", id);
                    }
                    AppUtils.replaceFragment(parent, R.id.fragment_container, ScriptEditorFragment.class, bundle, ScriptEditorFragment.class.getSimpleName());
                }
            }
            else if (index == -1) {
                final TabViewModel viewModel1 = viewModel;
                // The command needs the current script's id string, the item label as the command
                // name, and a callback; if any is missing, the dialog stays open.
                final String menuName = ((ScriptDatabase) viewModel1.repository).getScriptId(viewModel1.getCurrentId());
                final String key = item.label;
                if (callback != null && menuName != null && key != null) {
                    dismiss();
                    final BrowserRef ref = (BrowserRef) callback;
                    final BrowserFragment browser = ref.browser;
                    final BrowserWebView webView = ref.webView;
                    // The dialog is already dismissed, so with no open tab nothing runs. Both
                    // names are escaped because they sit inside single-quoted JavaScript strings
                    // in the call window[globalKey]['gm_menus'][name][label]().
                    if (browser.getCurrentTab() != null) {
                        // run the menu command the script registered in the page
                        AppUtils.evaluateJs(webView, "javascript:window['" + SessionHolder.getSession().globalKey
                                + "']['gm_menus']['" + jsEscape(menuName) + "']['" + jsEscape(key) + "']();");
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that onViewCreated and the action handlers can read viewModel.
        viewModel = new ViewModelProvider(this).get(TabViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewBuilder builder = new ViewBuilder<>(
                new ViewPager2(requireContext()));
        builder.setSize(-1, -1);
        viewPager = (ViewPager2) builder.build();
        return viewPager;
    }

    private static String jsEscape(String s) {
        // Backslashes are doubled before quotes are escaped, because the other order would double
        // the backslash added before each quote. Example: it's becomes it\'s and a\b becomes a\\b.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    public interface Callback {
    }

    public static class TabsAdapter extends FragmentStateAdapter {

        public TabsAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        @Override
        public int getItemCount() {
            // Must match the positions handled in createFragment. The plain Fragment fallback is
            // unreachable while this returns 2.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            // Page 0 is the selection page and page 1 the language page.
            return position == 0? new SelectionFragment() :
                    position == 1? new LanguageFragment() : new Fragment();
        }
    }
}
