/*
 * Shows five privacy switches built from the stored web flags and writes each switch change back
 * as a single flag bit. onViewCreated loads the WebFlags from the SettingsAccessor and builds the
 * adapter. onItemClick2 flips a bit, saves the whole WebFlags object and redraws the row. Row 0
 * also asks for the fine location permission, and onRequestPermissionsResult can turn that row and
 * its bit back off.
 */
package app.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import pridelin.blink.R;
import pridelin.blink.support.widget.TopNaviBarLayout;
import app.net.PageHtml;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;
import app.settings.store.WebFlags;
import app.util2.ToolbarHelper;
import app.nav.fragment.RecyclerFragment;
import app.util.AppUtils;
import settings.list.SettingItem;
import settings.list.SettingsAdapter;

public class PrivacySettingsFragment extends RecyclerFragment implements SettingsAdapter.OnSettingClickListener {

    /**
     * Obtained once in the constructor from PageHtml.getSettings(); it both loads and saves the
     * WebFlags.
     */
    public final SettingsAccessor prefs;
    public SettingsAdapter adapter;

    /**
     * Set in onViewCreated. The click and permission handlers read it without a check, so they
     * assume onViewCreated has run.
     */
    public WebFlags settings;

    public PrivacySettingsFragment() {
        super();
        this.prefs = PageHtml.getSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WebFlags settings = this.settings = this.prefs.getWebFlags();
        final List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(0, getString(R.string.i9), settings.isGeoLocationEnabled()));
        list.add(new SettingItem(1, getString(R.string.eo), settings.isSkipImages()));
        list.add(new SettingItem(2, getString(R.string.c2), ! settings.isMuted()));
        list.add(new SettingItem(5, getString(R.string.kr), getString(R.string.ks), settings.isPinned()));
        list.add(new SettingItem(4, getString(R.string.em), getString(R.string.en), settings.isSavePasswords()));
        // Orientation 1 is vertical. There is no item animator, so a toggled row redraws in place
        // without animation.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        this.recyclerView.setItemAnimator(null);
        final SettingsAdapter adapter = new SettingsAdapter(list);
        this.adapter = adapter;
        // The adapter reports clicks to onItemClick2 through this field.
        adapter.listener = this;
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void configureTopBar(TopNaviBarLayout layout) {
        ToolbarHelper.setupToolbarRes(layout, R.string.m5);
    }

    @Override
    public void onItemClick2(View view, SettingItem item, int position) {
        // Each case writes the value item.toggle() returns into one bit, and the item id, not the
        // position, picks the bit.
        switch (item.itemId) {
            case 0: {
                if (item.toggle()) {
                    this.settings.setFlag(2, true);
                    // Bit 2 is set before the permission request; onRequestPermissionsResult
                    // clears it again when its checks pass.
                    AppUtils.requestPermissions(this, "android.permission.ACCESS_FINE_LOCATION");
                } else {
                    this.settings.setFlag(2, false);
                }
                break;
            }

            case 1: {
                this.settings.setFlag(128, item.toggle());
                break;
            }

            case 2: {
                // The value is inverted because the row shows not-muted: turning the switch on
                // (toggle() returns true) stores false in bit 16384.
                this.settings.setFlag(16384, ! item.toggle());
                break;
            }

            // No row built in onViewCreated has id 3.
            case 3: {
                this.settings.setFlag(4, item.toggle());
                break;
            }

            case 4: {
                this.settings.setFlag(65536, item.toggle());
                break;
            }

            case 5: {
                this.settings.setFlag(1048576, item.toggle());
                break;
            }
        }

        // The flags are saved after every click, even when no case matched, and the DefaultFlags
        // bit 128 below is also set each time.
        this.prefs.saveWebFlags(this.settings);
        DefaultFlags.getInstance().setFlag(128, true);
        final SettingsAdapter adapter = this.adapter;
        // Redraws the one row at position, with no payload.
        adapter.notifyItemRangeChanged(position, 0x01, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The rest runs only when handlePermissionResult returns true and exactly one permission,
        // fine location, came back.
        if (! AppUtils.handlePermissionResult(this.requireContext(), requestCode, grantResults))
            return;

        if (permissions.length != 1)
            return;

        if (! "android.permission.ACCESS_FINE_LOCATION".equals(permissions[0]))
            return;

        final SettingsAdapter adapter = this.adapter;
        // The row is looked up by id 0 rather than by a fixed index.
        final int position = adapter.findPositionById(0);
        final SettingItem item = adapter.getItem(position);
        if (item != null) {
            // Clears both the row and bit 2 and then saves, so the switch and the stored flags
            // agree again.
            item.setFlag(2, false);
            this.settings.setFlag(2, false);
            this.prefs.saveWebFlags(this.settings);
            this.adapter.notifyItemChanged(position);
        }
    }


}
