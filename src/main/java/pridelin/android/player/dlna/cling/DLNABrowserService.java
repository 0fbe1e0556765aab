package pridelin.android.player.dlna.cling;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * 基础的 DLNA 支持
 */
public class DLNABrowserService extends AndroidUpnpServiceImpl {

}
