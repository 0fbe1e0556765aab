package app.player.control;

import app.media.server.DeviceRegistry;

import org.fourthline.cling.android.AndroidUpnpService;

/**
 * Loaded lazily: controlPoint stays null while upnpService is null and is retried on the next
 * refresh.
 */
public class PlaylistRefresher implements DeviceRegistry.DeviceListener {
    public final PlayerController owner;

    public PlaylistRefresher(PlayerController controller) {
        this.owner = controller;
    }

    @Override
    public void refresh() {
        if (owner.controlPoint == null) {
            DeviceRegistry registry = DeviceRegistry.getInstance(owner.rootLayout.getContext());
            AndroidUpnpService devicePeeker = registry.upnpService;
            owner.controlPoint = (devicePeeker == null ? null : devicePeeker.getControlPoint());
        }
        owner.deviceAdapter.listener.reload();
        // With any device present, the first one is selected. Otherwise casting is disabled.
        if (DeviceRegistry.getInstance(owner.rootLayout.getContext()).devices.size() > 0) {
            owner.castButton.setEnabled(true);
            PlayerController.selectDevice(owner, 0);
        } else {
            owner.castButton.setEnabled(false);
        }
    }

}
