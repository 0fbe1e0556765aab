/*
 * Settings screen for a cloud account. refreshItems builds the rows from the login state and the
 * chosen server, and onItemClick routes each row id to a logout confirmation, a login dialog, sync
 * or upload confirmations, a delete-account prompt or a server chooser. Setup relies on onAttach
 * having fetched the SettingsAccessor and FilterController, which the fragment lifecycle runs
 * before onViewCreated. Uploads and deletions go through PostSender to the post URL of
 * cloudConfig, which is re-read whenever the server changes.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.browser2.SessionHolder;
import app.di.AppComponent;
import app.dialog.DialogBuilder;
import app.filter.FilterController;
import app.net.PageHtml;
import app.nav.fragment.RecyclerFragment;
import app.settings.store.SettingsAccessor;
import app.strings.Texts;
import app.ui.config.ConfigManager;
import app.util.AppUtils;
import app.util2.BrowserUtils;
import app.util2.PostSender;
import app.util2.RemoteFetcher;
import app.util2.ToolbarHelper;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;
import pridelin.blink.BrowserApplication;
import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;

public class CloudFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    /**
     * Config of the selected cloud server, supplying the fetch and post URLs; onChoiceChanged
     * replaces it when the server index changes.
     */
    public Texts cloudConfig;
    /**
     * Filter controller from the app component; it goes into the upload parameter map and is read
     * by SyncRunnable.
     */
    public FilterController session;
    /**
     * Settings store that holds the login flag, user name, stored password value and server index;
     * it is injected in onAttach.
     */
    public SettingsAccessor settings;
    /**
     * Backing list shared with the adapter; refreshItems clears and refills it in place.
     */
    public List<SettingItem> items;
    public SettingsAdapter adapter;


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // cloudConfig can be read here only because onAttach has already injected settings.
        cloudConfig = settings.getCloudConfig();
        items = new ArrayList<>();
        adapter = new SettingsAdapter(items);
        adapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // disable item animations
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        refreshItems(); // Populate the initial list
    }

    @Override
    public void configureTopBar(TopNaviBarLayout topbar) {
        ToolbarHelper.setupToolbarRes(topbar, R.string.m2);
    }


    @Override
    public void onItemClick(View view, SettingItem item, int position) {
        // Row ids come from refreshItems: 1 login, 2 user name, 3 server choice, 4 sync, 5 upload,
        // 6 delete account.
        switch(item.itemId) {
            // Rows 1 and 2 share one branch that tests the login state. The user-name row, present
            // only when logged in, leads to the logout confirmation, and the login row, present
            // only when logged out, opens LoginFragment.
            case 2: // fall through
            case 1: {
                if(settings.isLoggedIn()) { // logged in
                    ConfigManager.getInstance().logAppSetting("cloud", "logout");

                    // The confirmation dialog uses the user name as its title, and
                    // DialogClickListener is given this fragment.
                    AppUtils.showConfirmDialog(requireContext(), settings.getCloudUserName(), getResources().getString(R.string.ia),
                            new DialogClickListener(this), null);

                }
                else {
                    ConfigManager.getInstance().logAppSetting("cloud", "login");

                    LoginFragment fragment = new LoginFragment();
                    // The login dialog's result listener is not set here. onFragmentAttached sets
                    // it when the child manager attaches the fragment.
                    fragment.show(getChildFragmentManager(), null);
                }
                return;
            }

            case 4: {
                ConfigManager.getInstance().logAppSetting("cloud", "sync");

                Context context = requireContext();
                // ShowDialogClickListener is given this fragment and is attached to the sync
                // confirmation.
                ShowDialogClickListener listener = new ShowDialogClickListener(this);
                AppUtils.showConfirmDialog(context, context.getString(R.string.qx), context.getString(R.string.nh),
                        listener, null);
                return;
            }

            case 5: {
                ConfigManager.getInstance().logAppSetting("cloud", "upload");

                Context context = requireContext();
                BackupClickListener listener = new BackupClickListener(this);
                AppUtils.showConfirmDialog(context, context.getString(R.string.qy), context.getString(R.string.qo),
                        listener, null);
                return;
            }

            case 6: {
                ConfigManager.getInstance().logAppSetting("cloud", "delete");

                DialogBuilder builder = DialogBuilder.create(requireContext());
                builder.setTitle(R.string.dn);
                builder.setMessage(R.string.dp);
                // Adds a single text field with an empty initial value and a hint string; whatever
                // is typed comes back as result.edits[0].
                builder.addEditTextView(-1, "", builder.params.context.getString(R.string.h4), 1);
                // The positive button passes the whole dialog result, including the typed
                // password, to onDeleteAccountConfirmed.
                builder.setPositiveButton(R.string.cw, new DialogBuilder.ResultCallback() {
                    @Override
                    public final void onResult(View v, DialogBuilder.Result result) {
                        CloudFragment.this.onDeleteAccountConfirmed(result);
                    }
                });
                builder.setNeutralButton(android.R.string.cancel, null);
                builder.show();
                return;
            }

            case 3: {
                // The current server index is captured so that onChoiceChanged can ignore a tap on
                // the entry already selected.
                int sel = settings.getCloudServer();
                DialogBuilder builder = DialogBuilder.create(requireContext());
                builder.setTitle(R.string.cs);
                builder.params.checkBoxText = builder.params.context.getString(R.string.lu);
                // The list opens with sel preselected, and each tap reports its index together
                // with the captured sel.
                builder.setSingleChoiceItems(R.array.c, sel, new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView parent, View v, int which, long id) {
                        CloudFragment.this.onChoiceChanged(sel, which);
                    }
                });
                builder.show();
                return;
            }
        }
    }

    /**
     * Resets the adapter with the current list of cloud settings items.
     */
    public final void refreshItems() {
        // Clearing and refilling the same list keeps the fragment and the adapter pointing at one
        // list instance.
        items.clear();
        // Logged in, four account rows are added; logged out, only the login row is added. The
        // server row follows in both cases, so the list holds five rows or two.
        if(settings.isLoggedIn()) {
            // display user name
            items.add(new SettingItem(2,
                    -1,
                    settings.getCloudUserName()));

            // sync settings from cloud
            items.add(new SettingItem(4,
                    -1,
                    getString(R.string.qx)));

            // upload settings/bookmarks to cloud
            items.add(new SettingItem(5,
                    -1,
                    getString(R.string.qy)));

            // delete account
            items.add(new SettingItem(6,
                    -1,
                    getString(R.string.dn),
                    getString(R.string.do_)));
        }
        else { // not yet logged in
            items.add(new SettingItem(1,
                    -1,
                    getString(R.string.qv)));
        }

        // server selection
        items.add(new SettingItem(3,
                -1,
                getString(R.string.cs),
                AppUtils.getStringArrayItem(requireContext(), R.array.c, settings.getCloudServer())));

        // notifyDataSetChanged redraws everything, which fits because a change in login state
        // changes the row count.
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the full upload map from the settings, the bookmark store, the filter controller and
     * the current session, then adds the credentials. The map is posted at once, or, when the
     * bookmark text is too long, the bookmarks are dropped and a confirmation is shown first.
     */
    public void uploadBookmarks() {
        Map<String, String> params = BrowserUtils.buildParamMap(
                settings,
                PageHtml.getBookmarkStore(),
                session,
                SessionHolder.getSession(),
                true);

        // add credentials
        String name = settings.getCloudUserName();
        // post and params name the same map object, so the credentials and any bookmark removal
        // also reach the map passed on below.
        HashMap<String, String> post = (HashMap<String, String>) params;
        post.put("name", name);
        name = settings.getCloudPassword();
        post.put("psw", name);

        // do not upload bookmarks that are too large
        if(post.containsKey("bookmark") && post.get("bookmark").length() > 48000) {
            // The key stays in the map with a null value instead of being removed.
            post.put("bookmark", null);

            Context context = requireContext();
            ApplyMapCallback callback = new ApplyMapCallback(this, params);
            AppUtils.showConfirmDialog(context, context.getString(R.string.qy), context.getString(R.string.c9),
                    callback, null);
        }
        else
            postData(params);
    }

    /**
     * Pass-through for callers holding a raw Map; it posts exactly like postData.
     */
    public void submitData(Map params) {
        postData(params);
    }

    /**
     * Fetches account data by appending name and psw query parameters to the server's fetch URL,
     * and DomainNameCallback receives the response. Example: with fetch URL U and user name "a b",
     * the request is U followed by name=a%20b&psw= and the stored password value. The fetch URL
     * must therefore already end with its query separator.
     */
    public void fetchUserInfo() {
        RemoteFetcher task = new RemoteFetcher(requireContext());
        task.callback = new DomainNameCallback(this);
        StringBuilder builder = new StringBuilder();
        builder.append(cloudConfig.getFetchUrl());
        builder.append("name=");
        builder.append(Uri.encode(settings.getCloudUserName()));
        builder.append("&psw=");
        builder.append(settings.getCloudPassword());
        task.fetch(builder.toString());
    }

    /**
     * A switch to a different server logs the user out and reloads cloudConfig before the rows are
     * rebuilt, so later posts and fetches go to the new server.
     */
    public void onChoiceChanged(int current, int updated) {
        if(current != updated) {
            // mark as logged out
            settings.setLoggedIn(false);
            settings.setCloudServer(updated);
            cloudConfig = settings.getCloudConfig();

            // refresh items
            refreshItems();
        }
    }

    public void onDeleteAccountConfirmed(DialogBuilder.Result result) {
        // edits[0] is the text typed into the one field added by the delete dialog.
        String psw = result.edits[0];
        if(psw.isEmpty()) {
            Context context = requireContext();
            AppUtils.showToast(context, R.string.fn);
        }
        else {
            // The typed password is hashed with md5Hex, so deletion goes ahead only when the
            // stored value equals that digest.
            psw = BrowserUtils.md5Hex(psw);
            if(psw.equals(settings.getCloudPassword())) {
                Map<String, String> post = new HashMap<>();
                post.put("name", settings.getCloudUserName());
                // The stored value, not the typed text, is sent as psw together with op=delete.
                post.put("psw", settings.getCloudPassword());
                post.put("op", "delete");

                // delete the account on cloud server
                PostSender task = new PostSender(requireContext());
                // ErrorCallback is given this fragment and receives the outcome of the delete
                // request.
                task.listener = new ErrorCallback(this);
                // The local logout and refresh below follow directly after the post call rather
                // than inside the response callback.
                task.post(cloudConfig.getPostUrl(), post);

                // mark as logged out
                settings.setLoggedIn(false);

                // refresh items
                refreshItems();
            }
            else {
                Context context = requireContext();
                AppUtils.showToast(context, R.string.r_);
            }
        }
    }

    /**
     * Called for every child fragment that attaches. Only a LoginFragment gets a
     * SavedResultListener bound to this fragment, which also covers a login dialog that the
     * fragment manager recreates.
     */
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).listener = new SavedResultListener(this);
        }
    }

    public void onLogoutConfirmed() {
        // mark as logged out
        settings.setLoggedIn(false);

        // refresh items
        refreshItems();
    }

    /**
     * Posts the map to the current server's post URL. The callback overrides only onRetry, which
     * shows a plain confirmation dialog built from two string resources.
     */
    public final void postData(Map<String, String> params) {
        PostSender task;
        task = new PostSender(requireContext());
        task.listener = new PostSender.PostCallback() {

            @Override
            public void onRetry() {
                AppUtils.showPlainConfirmDialog(requireActivity(), requireContext().getResources().getString(R.string.ec),
                        requireContext().getResources().getString(R.string.qp), null);
            }
        };
        task.post(cloudConfig.getPostUrl(), params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // get application singletons
        BrowserApplication app = (BrowserApplication)context.getApplicationContext();
        // The singletons are read from the static component field of BrowserApplication.
        AppComponent appComponent = (AppComponent) BrowserApplication.component;
        session = appComponent.filterControllerProvider.get();
        settings = appComponent.settingsProvider.get();

        // register listener to set callback when added
        FragmentManager fm = getChildFragmentManager();
        FragmentOnAttachListener listener = new FragmentOnAttachListener() {

            @Override
            public final void onAttachFragment(FragmentManager manager, Fragment fragment) {
                CloudFragment.this.onFragmentAttached(fragment);
            }
        };
        // The listener is registered during attach, before any child can be added, so every
        // LoginFragment attach reaches onFragmentAttached.
        fm.addFragmentOnAttachListener(listener);
    }

    /** The account rows follow the signed-in state after a login answer. */
    public void updateSyncState() {
        refreshItems();
    }
}
