/*
 * Reacts to device-list changes. It fills in the controller's control point from the shared UPnP
 * service if it is still missing, refreshes the device adapter, then either enables the cast
 * button and selects the first device or, with no devices, disables the button.
 */
package app.player.control;

import app.media.server.MediaServerManager;

import org.fourthline.cling.android.AndroidUpnpService;

public class PlaylistRefresher implements MediaServerManager.DeviceListener {
    public final PlayerController owner;

    public PlaylistRefresher(PlayerController controller) {
        this.owner = controller;
    }

    @Override
    public void refresh() {
        if (owner.controlPoint == null) {
            MediaServerManager registry = MediaServerManager.getInstance(owner.rootLayout.getContext());
            AndroidUpnpService devicePeeker = registry.service;
            // Stays null while the service is not yet available, so later refreshes try again.
            owner.controlPoint = (devicePeeker == null ? null : devicePeeker.getControlPoint());
        }
        owner.deviceAdapter.notifyDataSetChanged();
        if (MediaServerManager.getInstance(owner.rootLayout.getContext()).devices.size() > 0) {
            owner.castButton.setEnabled(true);
            // Each refresh with at least one device selects index 0.
            PlayerController.selectDevice(owner, 0);
        } else {
            owner.castButton.setEnabled(false);
        }
    }

}
