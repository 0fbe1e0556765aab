/*
 * Reports whether a connected Wi-Fi or mobile network exists. An available active network is
 * required first; Wi-Fi is then checked, then mobile, so other network types count as unavailable.
 * A null context or ConnectivityManager gives false.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	public final Context appContext;

	public NetworkChecker(Context context){
		appContext = context.getApplicationContext();
	}
	/**
	 * 手机网络检测
	 */
	public boolean isNetworkAvailable() {
		// The state only distinguishes Wi-Fi, mobile and none; callers see just whether it is not
		// none.
		int state = NETWORN_NONE;
		if (null != appContext) {
			ConnectivityManager manager = (ConnectivityManager)appContext.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (null != network && network.isConnected()) {
						state = NETWORN_WIFI;
					} else {
						network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (null != network && network.isConnected()) {
							state = NETWORN_MOBILE;
						}
					}
				}
			}
		}
		return state != NETWORN_NONE;
	}

	private static final int NETWORN_NONE = 0;
	private static final int NETWORN_WIFI = 1;
	private static final int NETWORN_MOBILE = 2;
}
